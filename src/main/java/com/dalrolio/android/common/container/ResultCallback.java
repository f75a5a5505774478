/*
 * Receives a result code and a value when a dialog reports its result.
 */
package com.dalrolio.android.common.container;

public interface ResultCallback<Result> {
    void onResult(int resultCode, Result result);
}
