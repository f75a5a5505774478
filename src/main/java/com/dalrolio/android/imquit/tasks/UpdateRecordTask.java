package com.dalrolio.android.imquit.tasks;

import com.dalrolio.android.common.container.StorageApplication;
import com.dalrolio.android.common.task.DaoTask;
import com.dalrolio.android.common.task.ResultCallback;
import com.dalrolio.android.imquit.db.AppDatabase;
import com.dalrolio.android.imquit.db.HistoryTable;

public class UpdateRecordTask extends DaoTask<Object, Void, Object[], AppDatabase> {

    /**
     * @param result receives the date range and the id returned by the update
     */
    public UpdateRecordTask(StorageApplication application, ResultCallback<Object[]> result) {
        super(application.registerDao(new AppDatabase(application)), result);
    }

    @Override
    protected Object[] doInBackground(Object... params) {
        return updateRecord(params);
    }

    /**
     * Params are positional: name, late, addiction id, main. A wrong type throws
     * ClassCastException, and fewer than four entries throws before anything is written.
     */
    protected Object[] updateRecord(Object... params) {
        String name = (String) params[0];
        String late = (String) params[1];
        Integer addiction = (Integer) params[2];
        Integer main = (Integer) params[3];
        HistoryTable history = dao.getActionDateDao();
        Integer id = history.addHistory(name, late, addiction, main);
        // The range is read after the update so the caller sees it. Result layout is {DateRange,
        // Integer id}.
        return new Object[] {history.getDateRange(), id};
    }
}
