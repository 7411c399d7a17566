/*
 * Stand-in for Cloud Firestore's document change (not served here): a document added, modified
 * or removed, with its index before and after the change (-1 where it has none).
 */
package com.google.firebase.firestore;

public class DocumentChange {
    public enum Type { ADDED, MODIFIED, REMOVED }

    private final Type mType;
    private final QueryDocumentSnapshot mDocument;
    private final int mOldIndex;
    private final int mNewIndex;

    DocumentChange(Type type, QueryDocumentSnapshot document, int oldIndex, int newIndex) {
        mType = type;
        mDocument = document;
        mOldIndex = oldIndex;
        mNewIndex = newIndex;
    }

    public Type getType() {
        return mType;
    }

    public QueryDocumentSnapshot getDocument() {
        return mDocument;
    }

    public int getOldIndex() {
        return mOldIndex;
    }

    public int getNewIndex() {
        return mNewIndex;
    }
}
