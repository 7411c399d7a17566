/*
 * Stand-in for Firebase Storage's upload task (not served here): the Task of an upload, which
 * hands each call on to a real Task of play-services-tasks.
 */
package com.google.firebase.storage;

import android.app.Activity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executor;

/**
 * Always finished when made, unlike Firebase Storage's UploadTask, which runs the upload and
 * offers pause, resume, cancel and progress listeners.
 */
public class UploadTask extends Task<UploadTask.TaskSnapshot> {
    /**
     * Empty here, unlike Firebase Storage's snapshot, which reports bytes transferred and
     * metadata.
     */
    public static class TaskSnapshot {
    }

    private final Task<TaskSnapshot> mTask;

    UploadTask(Task<TaskSnapshot> task) {
        mTask = task;
    }

    @Override
    public Task<TaskSnapshot> addOnFailureListener(OnFailureListener listener) {
        return mTask.addOnFailureListener(listener);
    }

    @Override
    public Task<TaskSnapshot> addOnFailureListener(Activity activity, OnFailureListener listener) {
        return mTask.addOnFailureListener(activity, listener);
    }

    @Override
    public Task<TaskSnapshot> addOnFailureListener(Executor executor, OnFailureListener listener) {
        return mTask.addOnFailureListener(executor, listener);
    }

    @Override
    public Task<TaskSnapshot> addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        return mTask.addOnSuccessListener(listener);
    }

    @Override
    public Task<TaskSnapshot> addOnSuccessListener(Activity activity, OnSuccessListener<? super TaskSnapshot> listener) {
        return mTask.addOnSuccessListener(activity, listener);
    }

    @Override
    public Task<TaskSnapshot> addOnSuccessListener(Executor executor, OnSuccessListener<? super TaskSnapshot> listener) {
        return mTask.addOnSuccessListener(executor, listener);
    }

    @Override
    public Exception getException() {
        return mTask.getException();
    }

    @Override
    public TaskSnapshot getResult() {
        return mTask.getResult();
    }

    @Override
    public <X extends Throwable> TaskSnapshot getResult(Class<X> exceptionType) throws X {
        return mTask.getResult(exceptionType);
    }

    @Override
    public boolean isCanceled() {
        return mTask.isCanceled();
    }

    @Override
    public boolean isComplete() {
        return mTask.isComplete();
    }

    @Override
    public boolean isSuccessful() {
        return mTask.isSuccessful();
    }
}
