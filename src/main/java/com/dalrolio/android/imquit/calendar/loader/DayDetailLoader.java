/*
 * Loads one day's reason tally for the calendar. The task's doInBackground hook forwards its
 * arguments to queryDayDetail, which reads the grouping preference and asks the reason table for
 * that day's stats. The tally then goes to the listener given at construction.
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

public class DayDetailLoader extends DaoTask<Calendar, Void, Tally, AppDatabase> {
	private final StorageApplication storage;

	public DayDetailLoader(StorageApplication app, ResultCallback<Tally> listener) {
		super(app.registerDao(new AppDatabase(app)), listener);
		// The application is kept because the Prefs lookup needs it, not the DAO.
		this.storage = app;
	}

	/**
	 * Only the first calendar is read; unlike DayStatsLoader, the tally comes from the reason table,
	 * grouped by the current preference.
	 */
	protected Tally queryDayDetail(Calendar... params) {
		// Calling with no arguments throws ArrayIndexOutOfBoundsException.
		Calendar day = params[0];	
		// Grouping is read on each run, so a changed preference applies to the next load.
		GroupingMode groupBy = Prefs.getGroupBy(storage);
		return dao.getReasonDao().getReasonStats(day, groupBy);
	}

	@Override
	protected Tally doInBackground(Calendar... params) {
		return this.queryDayDetail(params);
	}
}
