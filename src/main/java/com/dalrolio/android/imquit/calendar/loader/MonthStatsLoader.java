/*
 * Builds a month summary from raw event amounts. It queries the month's events using the current
 * grouping, then keeps a per-event amount, a trailing moving average, a truncated mean and a cost.
 * It makes no predictions and never marks the month as ongoing.
 */
package com.dalrolio.android.imquit.calendar.loader;

import com.dalrolio.android.common.container.StorageApplication;
import com.dalrolio.android.common.task.DaoTask;
import com.dalrolio.android.common.task.ResultCallback;
import com.dalrolio.android.imquit.db.AppDatabase;
import com.dalrolio.android.imquit.addiction.Prefs;
import com.dalrolio.android.imquit.model.Event;
import com.dalrolio.android.imquit.model.Summary;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class MonthStatsLoader extends DaoTask<Calendar, Void, Summary, AppDatabase> {
	private StorageApplication storage;

	@Override
	protected Summary doInBackground(Calendar... params) {
		return this.computeStats(params);
	}

	public MonthStatsLoader(StorageApplication app, ResultCallback<Summary> listener) {
		super(app.registerDao(new AppDatabase(app)), listener);
		this.storage = app;
	}

	protected Summary computeStats(Calendar... params) {
		Calendar month = params[0];
		
		List<Event> events = dao.getActionDateDao().queryHistory(month, Prefs.getGroupBy(storage)).getEvents();
		int len = events.size();
		// Returning early here also keeps the divisions below from dividing by zero.
		if (len == 0) {
			return Summary.EMPTY_SUMMARY;
		}
		
		List<Integer> startValues = new ArrayList<Integer>(len),
				movingAvg = new ArrayList<Integer>(len);
		int avgSum = 0;
		for (int i = 0; i < len; i++) {
			int startCount = events.get(i).getAmount();
			startValues.add(startCount);
			avgSum += startCount;

			// average of this value and up to seven preceding ones
			int sum = 0;
			int count = 0;
			// The count can reach 7 and still enter the loop, so up to eight values are summed:
			// the current one and seven before it.
			for (int j = i; j >= 0 && count <= 7; j--, count++) {
				sum += startValues.get(j);
			}
			// Integer division truncates. For example, values 4, 6 and 9 at i=2 give 19/3 = 6.
			movingAvg.add(sum / count);
		}
		// The mean truncates too. For example, a total of 19 over 3 events gives 6.
		int avg = avgSum / len;
		
		// The cost is computed from the total of all amounts, not from the average.
		return new Summary(startValues, Collections.<Integer>emptyList(), movingAvg, avg, avgSum * Prefs.getCost(storage), false);
	}
}
