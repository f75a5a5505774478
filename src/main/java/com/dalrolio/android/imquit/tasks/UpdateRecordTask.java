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
     * Params are positional: date, time, reason id, amount. A wrong type throws
     * ClassCastException, and fewer than four entries throws before anything is written.
     */
    protected Object[] updateRecord(Object... params) {
        String date = (String) params[0];
        String time = (String) params[1];
        Integer reasonId = (Integer) params[2];
        Integer amount = (Integer) params[3];
        HistoryTable history = dao.getActionDateDao();
        Integer id = history.addHistory(date, time, reasonId, amount);
        // The range is read after the update so the caller sees it. Result layout is {DateRange,
        // Integer id}.
        return new Object[] {history.getDateRange(), id};
    }
}
