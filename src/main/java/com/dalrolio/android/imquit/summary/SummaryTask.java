/*
 * Wraps SummaryBuilder.summarize in a DaoTask so a Period reaches the given ResultCallback;
 * doInBackground delegates to buildSummary, which subclasses can override.
 */
package com.dalrolio.android.imquit.summary;

import com.dalrolio.android.common.container.StorageApplication;
import com.dalrolio.android.common.task.DaoTask;
import com.dalrolio.android.common.task.ResultCallback;
import com.dalrolio.android.imquit.db.AppDatabase;
import com.dalrolio.android.imquit.model.Period;

public class SummaryTask extends DaoTask<Void, Void, Period, AppDatabase> {

    private StorageApplication application;

    public SummaryTask(StorageApplication application, ResultCallback<Period> result) {
        super(application.registerDao(new AppDatabase(application)), result);
        this.application = application;
    }

    @Override
    protected Period doInBackground(Void... params) {
        return buildSummary(params);
    }

    /**
     * summarize registers its own AppDatabase through the application, separate from the one
     * passed to DaoTask in the constructor.
     */
    protected Period buildSummary(Void... params) {
        return SummaryBuilder.summarize(application);
    }
}
