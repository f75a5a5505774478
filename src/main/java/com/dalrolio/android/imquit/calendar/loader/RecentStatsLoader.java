/*
 * Builds a series from the last nine finished events plus a placeholder for the time since the
 * last one. Durations become whole units of the preferred time unit. When the history is large
 * enough for the predication thetas, a matching list of predicted values is added. Otherwise that
 * list stays empty.
 */
package com.dalrolio.android.imquit.calendar.loader;

import com.dalrolio.android.common.container.StorageApplication;
import com.dalrolio.android.common.task.DaoTask;
import com.dalrolio.android.common.task.ResultCallback;
import com.dalrolio.android.imquit.db.AppDatabase;
import com.dalrolio.android.imquit.db.HistoryTable;
import com.dalrolio.android.imquit.addiction.Predication;
import com.dalrolio.android.imquit.addiction.Prefs;
import com.dalrolio.android.imquit.addiction.TimeFormat;
import com.dalrolio.android.imquit.model.Event;
import com.dalrolio.android.imquit.model.Series;

import java.util.ArrayList;
import java.util.List;

public class RecentStatsLoader extends DaoTask<Void, Void, Series, AppDatabase> {
	private StorageApplication storage;

	@Override
	protected Series doInBackground(Void... params) {
		return this.computeRecentStats(params);
	}

	public RecentStatsLoader(StorageApplication app, ResultCallback<Series> listener) {
		super(app.registerDao(new AppDatabase(app)), listener);
		this.storage = app;
	}


	protected Series computeRecentStats(Void... params) {
		int divider = TimeFormat.getUnitSeconds(storage);
		HistoryTable historyTable = dao.getActionDateDao();
		List<Event> allEvents = historyTable.getHistory().getEvents();
		// The size is taken before the leading ongoing entry is removed. Both hasEnoughData and
		// startIndex therefore count that entry.
		int size = allEvents.size();

		removeLeadingEntry(allEvents);
		// With more than nine events this is a subList view, so the add below also appends to
		// allEvents.
		List<Event> lastNine = tailWindow(allEvents);
		int len = lastNine.size();
		if (len == 0) {
			return Series.EMPTY;
		} else {
			long seconds = System.currentTimeMillis() / 1000 - lastNine.get(lastNine.size() - 1).getTimestamp();
			// placeholder entry covering the time since the last event
			lastNine.add(new Event(0, 0, "", seconds, false, "", 0));
			len = lastNine.size();

			List<Integer> startValues = new ArrayList<Integer>(len);
			for (int i = 0; i < len; i++) {
				Event item = lastNine.get(i);
				// The cast applies to the duration before dividing, so the result is whole units,
				// truncated.
				startValues.add((int) item.getDuration() / divider);
			}

			List<Integer> endValues = new ArrayList<Integer>(len);
			double[] thetas = Predication.getThetasForAddiction(storage, Prefs.getPredicationThetas(storage));
			if (Predication.hasEnoughData(size, thetas)) {
				// len already includes the placeholder. For example, size 20 and len 10 give a
				// start of 20 - 9 + 1 = 12, so predictions are taken at indexes 12 through 21.
				int start = startIndex(size, len);
				for (int i = 0; i < len; i++) {
					int temp = (int) Predication.evaluateThetas(thetas, start + i)
							/ divider;
					endValues.add(temp);
				}
			}

			return new Series(startValues, endValues);
		}
	}

	private void removeLeadingEntry(List<Event> allEvents) {
		// drop a leading ongoing entry from the recent event list
		if (allEvents.size() > 0 && allEvents.get(0).isOngoing()) {
			allEvents.remove(0);
		}
	}

	static List<Event> tailWindow(List<Event> allEvents) {
		// Returns the same list, not a copy, when there are nine or fewer events.
		return (allEvents.size() > 9) ? allEvents.subList(allEvents.size() - 9, allEvents.size()) : allEvents;
	}

	static int startIndex(int size, int len) {
		// With nine or fewer events, predictions start at index 1.
		return (size > 9) ? (size - (len- 1) + 1) : 1;
	}
}
