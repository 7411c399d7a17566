/*
 * Stand-in for Cloud Firestore's collection (not served here): a query over its documents that
 * also names them.
 */
package com.google.firebase.firestore;

import java.security.SecureRandom;

public class CollectionReference extends Query {
    private static final String ID_CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, path, null, Direction.ASCENDING);
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(mFirestore, mPath + "/" + documentPath);
    }

    /** A new document with a random id of 20 letters and digits, as Firestore makes them. */
    public DocumentReference document() {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            id.append(ID_CHARACTERS.charAt(RANDOM.nextInt(ID_CHARACTERS.length())));
        }
        return document(id.toString());
    }
}
