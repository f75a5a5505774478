/*
 * Computes summary Stats over the whole history: event count, shortest, longest and average
 * durations, and seconds since the last event.
 */
package com.dalrolio.android.imquit.tasks;

import com.dalrolio.android.common.container.StorageApplication;
import com.dalrolio.android.common.task.DaoTask;
import com.dalrolio.android.common.task.ResultCallback;
import com.dalrolio.android.imquit.db.AppDatabase;
import com.dalrolio.android.imquit.model.Event;
import com.dalrolio.android.imquit.model.Stats;
import com.dalrolio.android.imquit.view.pageSelector.GroupingMode;

import java.util.Calendar;
import java.util.List;

public class LoadStatsTask extends DaoTask<Void, Void, Stats, AppDatabase> {

    private StorageApplication application;

    public LoadStatsTask(StorageApplication application, ResultCallback<Stats> result) {
        super(application.registerDao(new AppDatabase(application)), result);
        this.application = application;
    }

    @Override
    protected Stats doInBackground(Void... params) {
        return loadStats(params);
    }

    protected Stats loadStats(Void... params) {
        // With GroupingMode.ALL the current time only anchors the query. The stats cover the whole
        // list that queryHistory returns.
        Calendar now = Calendar.getInstance();
        GroupingMode mode = GroupingMode.ALL;
        List<Event> events = dao.getActionDateDao().queryHistory(now, mode).getEvents();

        Stats stats;
        int size = events.size();
        // With zero or one event there are no durations to average, so all fields are zero and the
        // division by size-1 below never sees zero.
        if (size <= 1) {
            stats = new Stats(0, 0, 0, 0, 0);
        } else {
            long total = 0;
            long longest = 0;
            // Starts at Integer.MAX_VALUE so the first duration read replaces it.
            long shortest = Integer.MAX_VALUE;
            // Index 0 is skipped, so the first event's duration never counts. With three events
            // whose later durations are 60 and 120: total 180, average 180 / 2 = 90, longest 120,
            // shortest 60.
            for (int i=1; i < size; i++) {
                long duration = events.get(i).getDuration();
                total = total + duration;
                if (duration > longest) {
                    longest = duration;
                }
                if (duration < shortest) {
                    shortest = duration;
                }
            }
            long average = total / (size-1);
            // Treats timestamps as epoch seconds: wall-clock milliseconds are divided by 1000
            // before subtracting the last event's timestamp.
            long sinceCurrent = (System.currentTimeMillis()/1000) - events.get(events.size()-1).getTimestamp();
            // The first value is size, counting the first event even though its duration was
            // skipped.
            stats = new Stats(size, shortest, longest, average, sinceCurrent);
        }
        return stats;
    }
}
