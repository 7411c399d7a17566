/*
 * Stand-in for Firebase Storage's reference (not served here): one path of a bucket.
 */
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Every task here is already complete when it is returned, unlike Firebase Storage, whose
 * transfers finish later.
 */
public class StorageReference {
    private final FirebaseStorage mStorage;
    private final String mPath;

    StorageReference(FirebaseStorage storage, String path) {
        mStorage = storage;
        mPath = path;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(mStorage, mPath.isEmpty() ? pathString : mPath + "/" + pathString);
    }

    /** Fails when there is no object here, or when it is larger than the given size. */
    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        byte[] bytes = mStorage.mObjects.get(mPath);
        if (bytes == null) {
            // A plain Exception here, where Firebase Storage fails with a StorageException.
            return Tasks.forException(new Exception("Object does not exist at location: " + mPath));
        }
        if (bytes.length > maxDownloadSizeBytes) {
            return Tasks.forException(new IndexOutOfBoundsException("the maximum allowed buffer size was exceeded."));
        }
        return Tasks.forResult(bytes.clone());
    }

    public UploadTask putBytes(byte[] bytes) {
        mStorage.mObjects.put(mPath, bytes.clone());
        return new UploadTask(Tasks.forResult(new UploadTask.TaskSnapshot()));
    }

    public Task<Void> delete() {
        if (mStorage.mObjects.remove(mPath) == null) {
            return Tasks.forException(new Exception("Object does not exist at location: " + mPath));
        }
        return Tasks.forResult(null);
    }
}
