/*
 * Deletes the history of the group that contains a given date, under the grouping preference, and
 * returns the remaining DateRange to the callback.
 */
package com.dalrolio.android.imquit.tasks;

import com.dalrolio.android.common.container.StorageApplication;
import com.dalrolio.android.common.task.DaoTask;
import com.dalrolio.android.common.task.ResultCallback;
import com.dalrolio.android.imquit.db.AppDatabase;
import com.dalrolio.android.imquit.db.HistoryTable;
import com.dalrolio.android.imquit.model.DateRange;
import com.dalrolio.android.imquit.addiction.Prefs;
import com.dalrolio.android.imquit.view.pageSelector.GroupingMode;

import java.util.Calendar;

public class ApplyDateTask extends DaoTask<Calendar, Void, DateRange, AppDatabase> {

    private final StorageApplication application;

    public ApplyDateTask(StorageApplication application, ResultCallback<DateRange> result) {
        super(application.registerDao(new AppDatabase(application)), result);
        this.application = application;
    }

    @Override
    protected DateRange doInBackground(Calendar... params) {
        return deletePeriod(params);
    }

    /**
     * Needs at least one Calendar in params, else params[0] throws before anything is deleted. The
     * grouping mode is read from Prefs when the task runs, not when it is built, so a preference
     * change in between decides how wide the deletion is.
     */
    protected DateRange deletePeriod(Calendar... params) {
        Calendar start = params[0];
        GroupingMode mode = Prefs.getGroupBy(application);
        HistoryTable history = dao.getActionDateDao();
        history.deleteHistory(start, mode);
        // Read after deleteHistory so the returned range reflects the change just made.
        return history.getDateRange();
    }
}
