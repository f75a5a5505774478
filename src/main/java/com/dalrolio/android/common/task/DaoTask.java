/*
 * CallbackTask that holds a DatabaseHelper for its subclasses and closes it when the task is
 * cancelled. The shorter constructors pass null for the listener or callback they omit. A task
 * that completes normally does not close the helper here.
 */
package com.dalrolio.android.common.task;

import com.dalrolio.android.common.database.DatabaseHelper;

/**
 * TASK(AsyncTask)和DatabaseHelper的中间件类
 *
 * 通过参数传入DatabaseHelper，任务取消时将其关闭。
 *
 * @param <Params>          AsyncTask的参数类型
 * @param <Progress>               AsyncTask的进度类型
 * @param <Result>                 AsyncTask的结果类型
 * @param <DaoType>     传入的DatabaseHelper类型
 */
public abstract class DaoTask<Params, Progress, Result, DaoType extends DatabaseHelper> extends CallbackTask<Params, Progress, Result> {

    protected DaoType dao;


    protected DaoTask(DaoType dao) {
        this(dao,null);
    }

    protected DaoTask(DaoType dao, ResultCallback<Result> callback) {
        this(dao,null,callback);
    }

    protected DaoTask(DaoType dao,StartListener startListener, ResultCallback<Result> callback) {
        super(startListener,callback);
        this.dao = dao;
    }

    @Override
    protected void onCancelled() {
        // dao must be non-null, or cancellation throws here.
        dao.close();
    }

}
