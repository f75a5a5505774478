/*
 * Loads one day's amount tally from the history table, grouped by the current grouping preference.
 * doInBackground delegates to queryDayStats, and the listener passed to the constructor receives
 * the result.
 */
package com.dalrolio.android.imquit.calendar.loader;

import com.dalrolio.android.common.container.StorageApplication;
import com.dalrolio.android.common.task.DaoTask;
import com.dalrolio.android.common.task.ResultCallback;
import com.dalrolio.android.imquit.db.AppDatabase;
import com.dalrolio.android.imquit.addiction.Prefs;
import com.dalrolio.android.imquit.model.Tally;
import com.dalrolio.android.imquit.view.pageSelector.GroupingMode;

import java.util.Calendar;

public class DayStatsLoader extends DaoTask<Calendar, Void, Tally, AppDatabase> {
	private final StorageApplication storage;

	@Override
	protected Tally doInBackground(Calendar... params) {
		return this.queryDayStats(params);
	}

	public DayStatsLoader(StorageApplication app, ResultCallback<Tally> listener) {
		super(app.registerDao(new AppDatabase(app)), listener);
		this.storage = app;
	}


	protected Tally queryDayStats(Calendar... params) {
		// Only the first calendar is used; extra ones are ignored, and an empty call throws
		// ArrayIndexOutOfBoundsException.
		Calendar day = params[0];
		GroupingMode groupBy = Prefs.getGroupBy(storage);
		// Unlike the reason-based detail loader, this reads amounts from the history table.
		return dao.getActionDateDao().getAmountStats(day, groupBy);
	}
}
