/*
 * Builds a Period summary from the stored history: it reads the latest action date and the full
 * event list, then filters that list by the grouping preference at the current time, and combines
 * the all-time values with those of the filtered group.
 */
package com.dalrolio.android.imquit.summary;

import com.dalrolio.android.common.container.StorageApplication;
import com.dalrolio.android.imquit.db.AppDatabase;
import com.dalrolio.android.imquit.db.HistoryTable;
import com.dalrolio.android.imquit.model.EventList;
import com.dalrolio.android.imquit.model.Period;
import com.dalrolio.android.imquit.addiction.Prefs;

import java.util.Calendar;

public class SummaryBuilder {

    public static Period summarize(StorageApplication application) {
        AppDatabase dao = application.registerDao(new AppDatabase(application));
        HistoryTable history = dao.getActionDateDao();
        Long allTimeMax = history.getLatestActionDate();
        EventList all = history.getHistory();
        Calendar now = Calendar.getInstance();
        // The current time picks which group is kept, so currentPage covers whatever span the
        // grouping preference selects.
        EventList currentPage = all.filterByGrouping(now, Prefs.getGroupBy(application));
        // Argument order matters: all-time latest date, last event, all-time longest, group
        // longest, then the all-time and group averages.
        return new Period(allTimeMax, all.getLast(), all.getLongest(),
                currentPage.getLongest(), all.averageDuration(), currentPage.averageDuration());
    }
}
