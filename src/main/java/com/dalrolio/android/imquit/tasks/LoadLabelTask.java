package com.dalrolio.android.imquit.tasks;

import com.dalrolio.android.common.container.StorageApplication;
import com.dalrolio.android.common.task.DaoTask;
import com.dalrolio.android.common.task.ResultCallback;
import com.dalrolio.android.common.time.TimeUtils;
import com.dalrolio.android.imquit.db.AppDatabase;
import com.dalrolio.android.imquit.model.Event;
import com.dalrolio.android.imquit.model.EventList;
import com.dalrolio.android.imquit.addiction.TimeFormat;

public class LoadLabelTask extends DaoTask<Void, Void, String, AppDatabase> {

    protected StorageApplication application;

    public LoadLabelTask(StorageApplication application, ResultCallback<String> result) {
        super(application.registerDao(new AppDatabase(application)), result);
        this.application = application;
    }

    @Override
    protected String doInBackground(Void... params) {
        return loadLabel(params);
    }

    protected String loadLabel(Void... params) {
        // getHistory is used, so the label is built from the whole history, not only today's
        // events.
        EventList events = dao.getActionDateDao().getHistory();

        String label = "";
        // The label stays empty unless there are at least two events and the last one equals the
        // longest one. Only then is the last event's duration shown to the minute.
        if (events.count() >= 2) {
            Event last = events.getLast();
            if (last.equals(events.getLongest())) {
                label = TimeFormat.formatToMinutes(application, TimeUtils.toDuration(last.getDuration()));
            }
        }
        return label;
    }
}
