/*
 * Stand-in for Firebase Authentication, a sign-in service that is not served here. It keeps the
 * accounts that sign-up makes, for as long as the process lives, checks their passwords, and
 * signs a Google account in from the claims of its ID token. The token's signature is not checked,
 * as no Google service can be reached from here.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    /** Accounts and their passwords by email; a Google account has no password. */
    private final Map<String, FirebaseUser> mUsers = new HashMap<>();
    private final Map<String, String> mPasswords = new HashMap<>();
    private FirebaseUser mCurrentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return mCurrentUser;
    }

    /** Makes the account and signs it in, as the real service does. */
    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (!email.contains("@")) {
            return fail("The email address is badly formatted.");
        }
        if (password.length() < 6) {
            return fail("The given password is invalid. Password should be at least 6 characters");
        }
        if (mUsers.containsKey(email)) {
            return fail("The email address is already in use by another account.");
        }
        mPasswords.put(email, password);
        return signIn(newUser(email));
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        if (!password.equals(mPasswords.get(email))) {
            return fail("The password is invalid or the user does not have a password.");
        }
        return signIn(mUsers.get(email));
    }

    /**
     * Reads the email from the payload of the Google ID token (a JWT: header.payload.signature,
     * each part base64url) and signs in the account that has it, made on its first sign-in.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String email;
        try {
            String payload = credential.mIdToken.split("\\.")[1];
            JsonObject claims = JsonParser.parseString(
                    new String(Base64.getUrlDecoder().decode(payload), StandardCharsets.UTF_8)).getAsJsonObject();
            email = claims.get("email").getAsString();
        } catch (RuntimeException e) {
            return fail("The supplied auth credential is malformed or has expired.");
        }
        FirebaseUser user = mUsers.get(email);
        return signIn(user != null ? user : newUser(email));
    }

    public void signOut() {
        mCurrentUser = null;
    }

    private FirebaseUser newUser(String email) {
        FirebaseUser user = new FirebaseUser(UUID.randomUUID().toString().replace("-", ""), email);
        mUsers.put(email, user);
        return user;
    }

    private Task<AuthResult> signIn(FirebaseUser user) {
        mCurrentUser = user;
        return Tasks.forResult(new AuthResult() {
        });
    }

    private static Task<AuthResult> fail(String message) {
        return Tasks.forException(new Exception(message));
    }
}
