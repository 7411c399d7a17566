/*
 * Stand-in for Cloud Firestore's document snapshot (not served here): a document's id and its
 * fields as they were when it was read.
 */
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {
    private final String mId;
    /** Null when the document does not exist. */
    final Map<String, Object> mFields;

    DocumentSnapshot(String id, Map<String, Object> fields) {
        mId = id;
        mFields = fields;
    }

    public String getId() {
        return mId;
    }

    public String getString(String field) {
        return mFields == null ? null : (String) mFields.get(field);
    }

    public <T> T toObject(Class<T> valueType) {
        return mFields == null ? null : FirebaseFirestore.GSON.fromJson(FirebaseFirestore.GSON.toJsonTree(mFields), valueType);
    }
}
