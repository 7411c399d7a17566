/*
 * Stand-in for Cloud Firestore, which is not served here: a small in-memory document store that
 * lives as long as the process. Each document is kept by its path as a map of plain values
 * (strings, numbers, booleans, lists and maps); objects are turned into those values and back by
 * Gson, as the real client maps them. Snapshot listeners are told of each change on the main
 * thread, where the real client calls them too.
 */
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    /** Fields of each document, by path such as Users/<uid>/Sets/<id>. */
    final Map<String, Map<String, Object>> mDocuments = new HashMap<>();
    /** One refresh a snapshot listener, run after every write. */
    final List<Runnable> mListeners = new ArrayList<>();
    final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    static Map<String, Object> toFields(Object data) {
        return GSON.fromJson(GSON.toJsonTree(data), new TypeToken<Map<String, Object>>() {
        }.getType());
    }

    /** Stores the fields, or deletes the document when they are null, and tells the listeners. */
    Task<Void> write(String path, Map<String, Object> fields) {
        if (fields == null) {
            mDocuments.remove(path);
        } else {
            mDocuments.put(path, fields);
        }
        for (Runnable listener : mListeners) {
            mMainHandler.post(listener);
        }
        return Tasks.forResult(null);
    }
}
