/*
 * Reads the current DateRange of the stored history, without changing anything, and hands it to
 * the callback.
 */
package com.dalrolio.android.imquit.tasks;

import com.dalrolio.android.common.container.StorageApplication;
import com.dalrolio.android.common.task.DaoTask;
import com.dalrolio.android.common.task.ResultCallback;
import com.dalrolio.android.imquit.db.AppDatabase;
import com.dalrolio.android.imquit.model.DateRange;

public class LoadStateTask extends DaoTask<Void, Void, DateRange, AppDatabase> {

    public LoadStateTask(StorageApplication application, ResultCallback<DateRange> result) {
        super(application.registerDao(new AppDatabase(application)), result);
    }

    @Override
    protected DateRange doInBackground(Void... params) {
        return loadState(params);
    }

    /**
     * Uses the same getDateRange read that the save and delete tasks do after writing, so callers
     * get the range in the same shape either way.
     */
    protected DateRange loadState(Void... params) {
        return dao.getActionDateDao().getDateRange();
    }
}
