/*
 * Loads the events of the group that contains a displayed date, as the grouping preference defines
 * that group, and hands the EventList to the callback.
 */
package com.dalrolio.android.imquit.tasks;

import com.dalrolio.android.common.container.StorageApplication;
import com.dalrolio.android.common.task.DaoTask;
import com.dalrolio.android.common.task.ResultCallback;
import com.dalrolio.android.imquit.db.AppDatabase;
import com.dalrolio.android.imquit.model.EventList;
import com.dalrolio.android.imquit.addiction.Prefs;
import com.dalrolio.android.imquit.view.pageSelector.GroupingMode;

import java.util.Calendar;

public class LoadPeriodTask extends DaoTask<Calendar, Void, EventList, AppDatabase> {

    private final StorageApplication application;

    public LoadPeriodTask(StorageApplication application, ResultCallback<EventList> result) {
        super(application.registerDao(new AppDatabase(application)), result);
        this.application = application;
    }

    @Override
    protected EventList doInBackground(Calendar... params) {
        return loadPeriod(params);
    }

    /**
     * params[0] is the date to show and must be present. The mode is read when the task runs, so
     * the same date yields a different span of events if the grouping preference has changed.
     */
    protected EventList loadPeriod(Calendar... params) {
        Calendar displayed = params[0];
        GroupingMode mode = Prefs.getGroupBy(application);
        return dao.getActionDateDao().queryHistory(displayed, mode);
    }
}
