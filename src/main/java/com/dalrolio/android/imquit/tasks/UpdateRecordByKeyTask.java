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
     * Same as UpdateRecordTask, except params[2] is an addiction key String that is resolved to
     * its id before the update.
     */
    protected Object[] updateRecordByKey(Object... params) {
        String name = (String) params[0];
        String late = (String) params[1];
        String addiction = (String) params[2];
        Integer main = (Integer) params[3];
        // The looked-up id is passed to updateRecord unchecked, whatever findIdByKey returns.
        Integer addictionId = dao.getAddictionTable().findIdByKey(addiction);
        HistoryTable history = dao.getHistoryTable();
        Integer id = history.updateRecord(name, late, addictionId, main);
        return new Object[] {history.getDateRange(), id};
    }
}
