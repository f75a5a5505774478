/*
 * Loads a single history Event by its Integer id and passes it to the callback.
 */
package com.dalrolio.android.imquit.tasks;

import com.dalrolio.android.common.container.StorageApplication;
import com.dalrolio.android.common.task.DaoTask;
import com.dalrolio.android.common.task.ResultCallback;
import com.dalrolio.android.imquit.db.AppDatabase;
import com.dalrolio.android.imquit.model.Event;

public class LoadRecordTask extends DaoTask<Integer, Void, Event, AppDatabase> {

    public LoadRecordTask(StorageApplication application, ResultCallback<Event> result) {
        super(application.registerDao(new AppDatabase(application)), result);
    }

    @Override
    protected Event doInBackground(Integer... params) {
        return loadRecord(params);
    }

    /**
     * Only params[0] is looked up; the result is whatever findHistory returns for that id, passed
     * on unchanged.
     */
    protected Event loadRecord(Integer... params) {
        return dao.getActionDateDao().findHistory(params[0]);
    }
}
