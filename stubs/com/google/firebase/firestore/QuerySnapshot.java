/*
 * Stand-in for Cloud Firestore's query snapshot (not served here): what changed in a query's
 * results since the snapshot before it.
 */
package com.google.firebase.firestore;

import java.util.List;

public class QuerySnapshot {
    private final List<DocumentChange> mChanges;

    QuerySnapshot(List<DocumentChange> changes) {
        mChanges = changes;
    }

    public List<DocumentChange> getDocumentChanges(MetadataChanges metadataChanges) {
        return mChanges;
    }
}
