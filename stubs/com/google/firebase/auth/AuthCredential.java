// Stand-in for the Firebase Authentication service, which no registry serves. A credential
// here only carries the Google ID token that GoogleAuthProvider.getCredential was given,
// for FirebaseAuth.signInWithCredential to read.
package com.google.firebase.auth;

public class AuthCredential {
    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
