/*
 * Stand-in for Firebase Authentication's result of a sign-in (not served here); the app reads the
 * signed-in user from FirebaseAuth instead.
 */
package com.google.firebase.auth;

public interface AuthResult {
}
