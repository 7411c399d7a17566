/*
 * Stand-in for Cloud Firestore's listener registration (not served here).
 */
package com.google.firebase.firestore;

public interface ListenerRegistration {
    void remove();
}
