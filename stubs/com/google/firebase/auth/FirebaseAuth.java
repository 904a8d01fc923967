// Stand-in for the Firebase Authentication service, which no registry serves. There is no
// Firebase server here to verify a Google ID token, so signInWithCredential takes the
// token as Google Sign-In handed it over and reads the "email" claim from its payload (the
// middle, base64url-encoded JSON part of the JWT). The signature, issuer, audience and expiry
// are NOT checked. A token that is missing, cannot be read, or carries no e-mail fails the
// task with an IllegalArgumentException and leaves the current user as it was.
package com.google.firebase.auth;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public final class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** Returns an already completed task; see the top of this file for what it checks. */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String email;
        try {
            String[] parts = credential.idToken.split("\\.");
            byte[] payload = Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            email = new JSONObject(new String(payload, StandardCharsets.UTF_8)).optString("email", "");
        } catch (Exception e) {
            return Tasks.forException(new IllegalArgumentException("Google ID token cannot be read", e));
        }
        if (email.isEmpty()) {
            return Tasks.forException(new IllegalArgumentException("Google ID token carries no e-mail"));
        }
        currentUser = new FirebaseUser(email);
        return Tasks.forResult(new AuthResult());
    }

    /** The user of the last successful sign-in, or null before any. */
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }
}
