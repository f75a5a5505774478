/*
 * Marks one history record deleted by its String id and returns the DateRange read afterwards, so
 * the range already reflects the removal.
 */
package com.dalrolio.android.imquit.tasks;

import com.dalrolio.android.common.container.StorageApplication;
import com.dalrolio.android.common.task.DaoTask;
import com.dalrolio.android.common.task.ResultCallback;
import com.dalrolio.android.imquit.db.AppDatabase;
import com.dalrolio.android.imquit.db.HistoryTable;
import com.dalrolio.android.imquit.model.DateRange;

public class DeleteRecordTask extends DaoTask<String, Void, DateRange, AppDatabase> {

    public DeleteRecordTask(StorageApplication application, ResultCallback<DateRange> result) {
        super(application.registerDao(new AppDatabase(application)), result);
    }

    @Override
    protected DateRange doInBackground(String... params) {
        return deleteRecord(params);
    }

    /**
     * Only params[0] is used; extra ids are ignored, and an empty array throws before markDeleted
     * runs.
     */
    protected DateRange deleteRecord(String... params) {
        HistoryTable history = dao.getActionDateDao();
        history.markDeleted(params[0]);
        return history.getDateRange();
    }
}
