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
import com.dalrolio.android.imquit.model.Summary;
import com.dalrolio.android.imquit.view.pageSelector.GroupingMode;
import com.dalrolio.android.imquit.view.pageSelector.DateRange;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class DetailedMonthStatsLoader extends DaoTask<Calendar, Void, Summary, AppDatabase> {
	private StorageApplication storage;

	@Override
	protected Summary doInBackground(Calendar... params) {
		return this.computeStats(params);
	}

	public DetailedMonthStatsLoader(StorageApplication app,
			ResultCallback<Summary> listener) {
		super(app.registerDao(new AppDatabase(app)), listener);
		this.storage = app;
	}


	protected Summary computeStats(Calendar... params) {
		Calendar month = params[0];

		GroupingMode groupBy = Prefs.getGroupBy(storage);
		int divider = TimeFormat.getUnitSeconds(storage);
		HistoryTable historyTable = dao.getActionDateDao();
		List<Event> items = historyTable.queryHistory(month, groupBy).getEvents();
		// This runs before the emptiness check, so an ongoing first event is left out of the
		// values but its amount still counts toward fulls.
		int fulls = consumeFirstEntry(items, 0);

		if (items.size() == 0) {
			return Summary.EMPTY_SUMMARY;
		} else {
			int len;
			// ongoing is true when the month lies inside the table's full date range, and only
			// then does the list get a trailing placeholder.
			boolean ongoing = hasPendingEntry(month, historyTable);
			if (ongoing) {
				long lastStamp = items.get(items.size() - 1).getTimestamp();
				long seconds = System.currentTimeMillis() / 1000 - lastStamp;
				// placeholder entry covering the time since the last event
				items.add(new Event(0, 0, "", seconds, false, "", 0));
			}
			len = items.size();

			List<Integer> startValues = new ArrayList<Integer>(len),
					movingAvg = new ArrayList<Integer>(len);
			int avgSum = 0;
			for (int i = 0; i < len; i++) {
				Event item = items.get(i);
				// The cast applies to getDuration before the division; with divider 60 a duration
				// of 150 becomes 2.
				int count = (int) item.getDuration() / divider;
				startValues.add(count);
				avgSum += count;
				fulls += item.getAmount();

				// average of this value and up to seven preceding ones
				int sum = 0;
				int n = 0;
				for (int j = i; j >= 0 && n <= 7; j--, n++) {
					sum += startValues.get(j);
				}
				movingAvg.add(sum / n);
			}
			int avg = avgSum / len;

			List<Integer> endValues = new ArrayList<Integer>(len);
			double[] thetas = Predication.getThetasForAddiction(storage, Prefs.getPredicationThetas(storage));
			List<Event> allEvents = historyTable.getHistory().getEvents();
			if (Predication.hasEnoughData(allEvents.size(), thetas)) {
				// position just after this month's first event in the recent history
				Event first = items.get(0);
				// start stays -1 when the month's first event is absent from the recent history,
				// and then no predicted values are produced.
				int start = -1;
				for (int i = 0; i < allEvents.size(); i++) {
					if (allEvents.get(i).getId().equals(first.getId())) {
						start = i + 1;
						break;
					}
				}

				if (start == -1) {
					return new Summary(startValues, Collections.<Integer>emptyList(), movingAvg, avg, fulls * Prefs.getCost(storage), ongoing);
				} else {
					for (int i = 0; i < len; i++) {
						// The index start + i lines item i up with its position in the recent
						// history; the cast applies to the prediction before the integer division
						// by divider.
						int temp = (int) Predication.evaluateThetas(thetas, start + i)
								/ divider;
						endValues.add(temp);
					}
				}
			}

			return new Summary(startValues, endValues, movingAvg, avg, fulls * Prefs.getCost(storage), ongoing);
		}
	}

	private boolean hasPendingEntry(Calendar month, HistoryTable historyTable) {
		boolean ongoing;
		DateRange range = new DateRange(storage);
		com.dalrolio.android.imquit.model.DateRange maxRange = historyTable.getDateRange();
		range.setRange(maxRange.getStart(), maxRange.getEnd());
		ongoing = range.contains(month);
		return ongoing;
	}

	/**
	 * Edits items in place and returns fulls plus the amount of the removed entry.
	 */
	private int consumeFirstEntry(List<Event> items, int fulls) {
		// drop a leading ongoing entry from the month event list, counting its amount
		if (items.size() > 0 && items.get(0).isOngoing()) {
			fulls += items.get(0).getAmount();
			items.remove(0);
		}
		return fulls;
	}
}
