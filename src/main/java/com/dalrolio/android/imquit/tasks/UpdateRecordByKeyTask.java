package com.dalrolio.android.imquit.tasks;

import com.dalrolio.android.common.container.StorageApplication;
import com.dalrolio.android.common.task.DaoTask;
import com.dalrolio.android.common.task.ResultCallback;
import com.dalrolio.android.imquit.db.AppDatabase;
import com.dalrolio.android.imquit.db.HistoryTable;

public class UpdateRecordByKeyTask extends DaoTask<Object, Void, Object[], AppDatabase> {

    /**
     * @param result receives the date range and the id returned by the update
     */
    public UpdateRecordByKeyTask(StorageApplication application, ResultCallback<Object[]> result) {
        super(application.registerDao(new AppDatabase(application)), result);
    }

    @Override
    protected Object[] doInBackground(Object... params) {
        return updateRecordByKey(params);
    }

    /**
     * Same as UpdateRecordTask, except params[2] is a new reason name String that is added as a
     * reason, and its id used, before the insert.
     */
    protected Object[] updateRecordByKey(Object... params) {
        String date = (String) params[0];
        String time = (String) params[1];
        String reason = (String) params[2];
        Integer amount = (Integer) params[3];
        // The new id is passed to addHistory unchecked, whatever addReason returns.
        Integer reasonId = dao.getReasonDao().addReason(reason);
        HistoryTable history = dao.getActionDateDao();
        Integer id = history.addHistory(date, time, reasonId, amount);
        return new Object[] {history.getDateRange(), id};
    }
}
