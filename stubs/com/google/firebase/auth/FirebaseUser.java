/*
 * Stand-in for Firebase Authentication's signed-in user (not served here): its uid and email.
 */
package com.google.firebase.auth;

public class FirebaseUser {
    private final String mUid;
    private final String mEmail;

    FirebaseUser(String uid, String email) {
        mUid = uid;
        mEmail = email;
    }

    public String getUid() {
        return mUid;
    }

    public String getEmail() {
        return mEmail;
    }
}
