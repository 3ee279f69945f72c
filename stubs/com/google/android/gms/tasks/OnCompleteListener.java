/*
 * Stand-in for Play services' task listener (no Play services here): what a Task calls, on the
 * main thread, once the task is done.
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
