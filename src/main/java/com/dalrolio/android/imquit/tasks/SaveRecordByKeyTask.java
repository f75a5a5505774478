package com.dalrolio.android.imquit.tasks;

import com.dalrolio.android.common.container.StorageApplication;
import com.dalrolio.android.common.task.DaoTask;
import com.dalrolio.android.common.task.ResultCallback;
import com.dalrolio.android.imquit.db.AppDatabase;
import com.dalrolio.android.imquit.db.HistoryTable;
import com.dalrolio.android.imquit.model.DateRange;

public class SaveRecordByKeyTask extends DaoTask<Object, Void, DateRange, AppDatabase> {

    public SaveRecordByKeyTask(StorageApplication application, ResultCallback<DateRange> result) {
        super(application.registerDao(new AppDatabase(application)), result);
    }

    @Override
    protected DateRange doInBackground(Object... params) {
        return saveRecordByKey(params);
    }

    /**
     * Like SaveRecordTask, but params[3] is a new reason name String. It is added as a reason and
     * its id passed as reasonId, whereas SaveRecordTask takes reasonId as an Integer in params[3].
     */
    protected DateRange saveRecordByKey(Object... params) {
        String id = (String) params[0];
        String date = (String) params[1];
        String time = (String) params[2];
        String reason = (String) params[3];
        Integer amount = (Integer) params[4];
        Integer reasonId = dao.getReasonDao().addReason(reason);
        HistoryTable history = dao.getActionDateDao();
        history.updateHistory(id, date, time, reasonId, amount);
        return history.getDateRange();
    }
}
