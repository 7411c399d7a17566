/*
 * Stand-in for Firebase Authentication's credential (not served here): the Google ID token that
 * FirebaseAuth.signInWithCredential reads.
 */
package com.google.firebase.auth;

public class AuthCredential {
    final String mIdToken;

    AuthCredential(String idToken) {
        mIdToken = idToken;
    }
}
