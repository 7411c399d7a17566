/*
 * Stand-in for Cloud Firestore's event listener (not served here).
 */
package com.google.firebase.firestore;

public interface EventListener<T> {
    void onEvent(T value, FirebaseFirestoreException error);
}
