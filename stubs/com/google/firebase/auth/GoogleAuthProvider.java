// Stand-in for the Firebase Authentication service, which no registry serves. It wraps the
// Google ID token in an AuthCredential; the access token is not used here.
package com.google.firebase.auth;

public final class GoogleAuthProvider {
    private GoogleAuthProvider() {
    }

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken);
    }
}
