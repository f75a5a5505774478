/*
 * CallbackTask invokes this from onPreExecute, on the UI thread.
 */
package com.dalrolio.android.common.task;

/**
 * 任务开始执行前调用
 */
public interface StartListener {
    void onStart();
}
