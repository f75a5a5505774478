/*
 * Receives a task's result; CallbackTask calls it on the UI thread.
 */
package com.dalrolio.android.common.task;

public interface ResultCallback<T> {
    void onResult(T result);
}
