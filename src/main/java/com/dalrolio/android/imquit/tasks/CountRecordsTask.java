/*
 * Counts the history records of the addiction whose id is stored in Prefs and hands the Integer to
 * the callback.
 */
package com.dalrolio.android.imquit.tasks;

import com.dalrolio.android.common.container.StorageApplication;
import com.dalrolio.android.common.task.DaoTask;
import com.dalrolio.android.common.task.ResultCallback;
import com.dalrolio.android.imquit.db.AppDatabase;
import com.dalrolio.android.imquit.addiction.Prefs;

public class CountRecordsTask extends DaoTask<Void, Void, Integer, AppDatabase> {

    public CountRecordsTask(StorageApplication application, ResultCallback<Integer> result) {
        super(application.registerDao(new AppDatabase(application)), result);
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return countRecords(params);
    }

    /**
     * The addiction id is read through the DAO's context at run time, so the count follows
     * whichever addiction is selected then.
     */
    protected Integer countRecords(Void... params) {
        return dao.getActionDateDao().countHistories(Prefs.getAddictionId(dao.getContext()));
    }
}
