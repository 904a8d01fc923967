// Stand-in for the Firebase Authentication service, which no registry serves. The user that
// FirebaseAuth.signInWithCredential signed in: here only its e-mail address.
package com.google.firebase.auth;

public final class FirebaseUser {
    private final String email;

    FirebaseUser(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
