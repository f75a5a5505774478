package com.dalrolio.android.imquit.tasks;

import com.dalrolio.android.common.container.StorageApplication;
import com.dalrolio.android.common.task.DaoTask;
import com.dalrolio.android.common.task.ResultCallback;
import com.dalrolio.android.imquit.db.AppDatabase;
import com.dalrolio.android.imquit.db.HistoryTable;
import com.dalrolio.android.imquit.model.DateRange;

public class SaveRecordTask extends DaoTask<Object, Void, DateRange, AppDatabase> {

    public SaveRecordTask(StorageApplication application, ResultCallback<DateRange> result) {
        super(application.registerDao(new AppDatabase(application)), result);
    }

    @Override
    protected DateRange doInBackground(Object... params) {
        return saveRecord(params);
    }

    /**
     * Positional params: id, date, time, reasonId, amount. Swapping order or types fails with
     * ClassCastException before saving. The range is read after the save so it includes the new
     * record.
     */
    protected DateRange saveRecord(Object... params) {
        String id = (String) params[0];
        String date = (String) params[1];
        String time = (String) params[2];
        Integer reasonId = (Integer) params[3];
        Integer amount = (Integer) params[4];
        HistoryTable history = dao.getActionDateDao();
        history.updateHistory(id, date, time, reasonId, amount);
        return history.getDateRange();
    }
}
