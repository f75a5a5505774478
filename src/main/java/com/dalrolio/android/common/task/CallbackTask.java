/*
 * AsyncTask base that calls an optional StartListener from onPreExecute and an optional
 * ResultCallback with the result from onPostExecute; both run on the UI thread, and either may be
 * null. A cancelled task skips onPostExecute, so its callback is not called.
 */
package com.dalrolio.android.common.task;

import android.os.AsyncTask;

/**
 * A base task with an optional StartListener and an optional ResultCallback.
 *
 * 带参数的,用于执行任务回调
 */
public abstract class CallbackTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private ResultCallback<Result> resultCallback;
    private StartListener preExecuteListener;

    protected CallbackTask(StartListener startListener, ResultCallback<Result> callback) {
        this.resultCallback = callback;
        this.preExecuteListener = startListener;
    }

    @Override
    protected void onPostExecute(Result result) {
        if (resultCallback != null) {
            resultCallback.onResult(result);
        }
    }

    @Override
    protected void onPreExecute() {
        if (preExecuteListener != null) {
            preExecuteListener.onStart();
        }
    }
}
