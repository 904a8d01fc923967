// Stand-in for the Firebase Authentication service, which no registry serves. It is the
// result type of a successful sign-in task; the app reads the signed-in user from
// FirebaseAuth.getCurrentUser, not from here, so it carries nothing.
package com.google.firebase.auth;

public final class AuthResult {
    AuthResult() {
    }
}
