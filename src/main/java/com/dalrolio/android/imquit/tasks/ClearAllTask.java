package com.dalrolio.android.imquit.tasks;

import com.dalrolio.android.common.container.StorageApplication;
import com.dalrolio.android.common.task.DaoTask;
import com.dalrolio.android.common.task.ResultCallback;
import com.dalrolio.android.imquit.db.AppDatabase;
import com.dalrolio.android.imquit.view.pageSelector.GroupingMode;

public class ClearAllTask extends DaoTask<Void, Void, Void, AppDatabase> {

    public ClearAllTask(StorageApplication application, ResultCallback<Void> result) {
        super(application.registerDao(new AppDatabase(application)), result);
    }

    @Override
    protected Void doInBackground(Void... params) {
        return clearAll(params);
    }

    /**
     * Clearing is expressed as deleteHistory with a null start and GroupingMode.ALL. Changing how
     * deleteHistory treats those two arguments changes what this task affects.
     */
    protected Void clearAll(Void... params) {
        dao.getActionDateDao().deleteHistory(null, GroupingMode.ALL);
        return null;
    }
}
