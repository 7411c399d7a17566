/*
 * Stand-in for Cloud Firestore's exception (not served here).
 */
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {
    public FirebaseFirestoreException(String detailMessage) {
        super(detailMessage);
    }
}
