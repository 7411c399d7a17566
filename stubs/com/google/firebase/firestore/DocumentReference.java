/*
 * Stand-in for Cloud Firestore's document reference (not served here): reads and writes one
 * document of the in-memory store.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore mFirestore;
    private final String mPath;

    DocumentReference(FirebaseFirestore firestore, String path) {
        mFirestore = firestore;
        mPath = path;
    }

    public String getId() {
        return mPath.substring(mPath.lastIndexOf('/') + 1);
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(mFirestore, mPath + "/" + collectionPath);
    }

    public Task<Void> set(Object data) {
        return mFirestore.write(mPath, FirebaseFirestore.toFields(data));
    }

    /** SetOptions.merge(), the one option: the fields given replace theirs, the others stay. */
    public Task<Void> set(Object data, SetOptions options) {
        Map<String, Object> existing = mFirestore.mDocuments.get(mPath);
        Map<String, Object> fields = existing == null ? new HashMap<>() : new HashMap<>(existing);
        fields.putAll(FirebaseFirestore.toFields(data));
        return mFirestore.write(mPath, fields);
    }

    /** Like a merge, but fails on a document that does not exist. */
    public Task<Void> update(Map<String, Object> data) {
        if (!mFirestore.mDocuments.containsKey(mPath)) {
            return Tasks.forException(new FirebaseFirestoreException("No document to update: " + mPath));
        }
        return set(data, SetOptions.merge());
    }

    public Task<Void> update(String field, Object value) {
        return update(Collections.singletonMap(field, value));
    }

    public Task<Void> delete() {
        return mFirestore.write(mPath, null);
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(new DocumentSnapshot(getId(), mFirestore.mDocuments.get(mPath)));
    }
}
