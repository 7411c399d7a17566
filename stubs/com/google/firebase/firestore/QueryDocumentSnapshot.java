/*
 * Stand-in for Cloud Firestore's snapshot of a document in a query's results (not served here).
 */
package com.google.firebase.firestore;

import java.util.Map;

public class QueryDocumentSnapshot extends DocumentSnapshot {
    QueryDocumentSnapshot(String id, Map<String, Object> fields) {
        super(id, fields);
    }
}
