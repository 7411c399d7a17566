/*
 * Stand-in for Firebase Storage, which is not served here: each bucket keeps its objects' bytes
 * by path, as long as the process lives.
 */
package com.google.firebase.storage;

import java.util.HashMap;
import java.util.Map;

public class FirebaseStorage {
    private static final Map<String, FirebaseStorage> BUCKETS = new HashMap<>();

    final Map<String, byte[]> mObjects = new HashMap<>();

    /** One store a bucket URL, such as gs://bucket-name. */
    public static FirebaseStorage getInstance(String url) {
        FirebaseStorage storage = BUCKETS.get(url);
        if (storage == null) {
            storage = new FirebaseStorage();
            BUCKETS.put(url, storage);
        }
        return storage;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }
}
