/*
 * Renders an off-screen GaugeView into a bitmap and pushes it to one home-screen widget. The gauge
 * compares the time since the last restart with a goal chosen by the compare-type preference, both
 * in whole display units. The update also makes the widget open MainActivity when tapped, and sets
 * a one-shot alarm to redraw at the next unit boundary.
 */
package com.dalrolio.android.imquit.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.format.DateUtils;
import android.widget.RemoteViews;

import com.dalrolio.android.common.AppInfo;
import com.dalrolio.android.common.container.StorageApplication;
import com.dalrolio.android.imquit.R;
import com.dalrolio.android.imquit.activity.main.MainActivity;
import com.dalrolio.android.imquit.addiction.Prefs;
import com.dalrolio.android.imquit.addiction.TimeFormat;
import com.dalrolio.android.imquit.model.Event;
import com.dalrolio.android.imquit.model.Period;
import com.dalrolio.android.imquit.view.gauge.GaugeView;

public class GaugeWidgetUpdater {

    public static void updateWidget(StorageApplication application, int appWidgetId, Period period) {

        // 250 dp is converted to pixels, so the bitmap scales with screen density.
        int size = AppInfo.dpToPx(application, 250);
        int unitSeconds = TimeFormat.getUnitSeconds(application);
        long now = System.currentTimeMillis();

        String addictionName = Prefs.getAddictionNameFor(application, appWidgetId);

        GaugeView gaugeView = new GaugeView(application);
        drawGauge(application, gaugeView, period, size, unitSeconds, now, addictionName);

        Bitmap snapshot = gaugeView.getSnapshotForAppWidget();
        // With no snapshot, nothing is sent to the widget and no refresh is scheduled, so the
        // periodic redraw chain stops here.
        if (snapshot != null) {
            RemoteViews views = buildViews(application, appWidgetId, snapshot);

            AppWidgetManager.getInstance(application).updateAppWidget(appWidgetId, views);

            scheduleRefresh(application, appWidgetId, period, unitSeconds, now);
        }
    }

    private static void drawGauge(StorageApplication application, GaugeView gaugeView, Period period,
                                  int size, int unitSeconds, long now, String addictionName) {

        gaugeView.setViewSize(size, size);
        gaugeView.setBottomLabel(addictionName);

        // The latest action date is the hold start in epoch seconds, and 0 means nothing is recorded.
        long restarted = period.getLatestActionDate();
        // Zero shows the no-record label with empty values instead of a huge elapsed time measured
        // from the epoch.
        if (restarted == 0) {
            drawNoRecord(application, gaugeView);
        } else {
            drawElapsed(application, gaugeView, period, unitSeconds, now, restarted);
        }
    }

    private static void drawNoRecord(StorageApplication application, GaugeView gaugeView) {
        gaugeView.setValues(0f, 0f);
        gaugeView.setTitleLabels("", application.getString(R.string.gaugeNoRecord), "");
        gaugeView.setFooterLabels("", "");
    }

    private static void drawElapsed(StorageApplication application, GaugeView gaugeView, Period period,
                                    int unitSeconds, long now, long restarted) {
        // Seconds since the last restart: now is in milliseconds and the latest action date is in seconds.
        Long elapsed = now / DateUtils.SECOND_IN_MILLIS - restarted;

        // Example: with now at 10,000,000 ms and a restart at 2,800 s, elapsed is 10,000 - 2,800 =
        // 7,200 seconds.
        fillValue(application, period, unitSeconds, gaugeView, elapsed);
        fillUnitLabel(application, gaugeView, elapsed);
        fillCompareLabel(application, gaugeView);
    }

    private static void fillValue(StorageApplication application, Period period, int unitSeconds, GaugeView gaugeView, Long elapsed) {
        long goal = 0;
        // An unknown compare type matches no case and leaves the goal at 0, as does a missing
        // event.
        switch (Prefs.getCompareType(application)) {
            case "best":
                Event best = period.getBestEvent();
                if (best != null) {
                    goal = best.getDuration();
                }
                break;
            case "bestInPage":
                Event bestInPage = period.getBestInPageEvent();
                if (bestInPage != null) {
                    goal = bestInPage.getDuration();
                }
                break;
            case "last":
                Event last = period.getLastEvent();
                if (last != null) {
                    goal = last.getDuration();
                }
                break;
            case "average":
                goal = period.getAverage();
                break;
            case "pageAverage":
                goal = period.getPageAverage();
                break;
        }
        // Long division truncates before the values reach the gauge, so both are whole units; for
        // example, a goal of 5,400 s with a 3,600 s unit gives 1.
        gaugeView.setValues(goal / unitSeconds, elapsed / unitSeconds);
    }

    private static void fillUnitLabel(StorageApplication application, GaugeView gaugeView, Long elapsed) {
        int count;
        String unitLabel = TimeFormat.getUnitLabel(application);
        // The unit is chosen by matching the label text against string resources, and anything
        // unmatched is counted in weeks.
        if (application.getString(R.string.unitMinute).equals(unitLabel)) {
            count = (int) (elapsed / 60);
        } else if (application.getString(R.string.unitHour).equals(unitLabel)) {
            count = (int) (elapsed / (60 * 60));
        } else if (application.getString(R.string.unitDay).equals(unitLabel)) {
            count = (int) (elapsed / (24 * 60 * 60));
        } else {
            count = (int) (elapsed / (7 * 24 * 60 * 60));
        }

        // Only counts above 1 get the plural label; 0 and 1 both use the singular. For example,
        // 7,200 s in hours gives a count of 2 and the plural.
        if (count > 1) {
            gaugeView.setTitleLabels("", Integer.toString(count), unitLabel);
        } else {
            gaugeView.setTitleLabels("", Integer.toString(count), TimeFormat.getUnitSingularLabel(application));
        }
    }

    private static void fillCompareLabel(StorageApplication application, GaugeView gaugeView) {
        switch (Prefs.getCompareType(application)) {
            case "best":
                gaugeView.setFooterLabels(application.getString(R.string.gaugeCompareWithBest), "");
                break;
            case "bestInPage":
                // Page-scoped comparisons name the period of the current grouping; ALL falls back
                // to the overall wording.
                switch (Prefs.getGroupBy(application)) {
                    case YEAR:
                        gaugeView.setFooterLabels(application.getString(R.string.gaugeCompareWithBestInYear), "");
                        break;
                    case MONTH:
                        gaugeView.setFooterLabels(application.getString(R.string.gaugeCompareWithBestInMonth), "");
                        break;
                    case DAY:
                        gaugeView.setFooterLabels(application.getString(R.string.gaugeCompareWithBestInDay), "");
                        break;
                    default:
                        gaugeView.setFooterLabels(application.getString(R.string.gaugeCompareWithBest), "");
                        break;
                }
                break;
            case "last":
                gaugeView.setFooterLabels(application.getString(R.string.gaugeCompareWithLast), "");
                break;
            case "average":
                gaugeView.setFooterLabels(application.getString(R.string.gaugeCompareWithAvg), "");
                break;
            case "pageAverage":
                switch (Prefs.getGroupBy(application)) {
                    case YEAR:
                        gaugeView.setFooterLabels(application.getString(R.string.gaugeCompareWithAvgInYear), "");
                        break;
                    case MONTH:
                        gaugeView.setFooterLabels(application.getString(R.string.gaugeCompareWithAvgInMonth), "");
                        break;
                    case DAY:
                        gaugeView.setFooterLabels(application.getString(R.string.gaugeCompareWithAvgInDay), "");
                        break;
                    default:
                        gaugeView.setFooterLabels(application.getString(R.string.gaugeCompareWithAvg), "");
                        break;
                }
                break;
        }
    }
    private static RemoteViews buildViews(StorageApplication application, int appWidgetId, Bitmap snapshot) {
        RemoteViews views = new RemoteViews(application.getPackageName(), R.layout.widget_gauge);
        views.setImageViewBitmap(R.id.imgWidgetGauge, snapshot);

        Intent clickIntent = new Intent(application, MainActivity.class);
        clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,appWidgetId);
        // Using the widget id as the request code keeps a separate PendingIntent per widget, since
        // extras alone do not make PendingIntents distinct; FLAG_UPDATE_CURRENT refreshes the
        // extras of an existing one.
        PendingIntent pendingClickInent = PendingIntent.getActivity(application, appWidgetId, clickIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.imgWidgetGauge, pendingClickInent);
        return views;
    }

    private static void scheduleRefresh(Context ctx, int appWidgetId, Period period, int unitSeconds, long now) {
        Intent intent = GaugeAppWidgetService.createIntent(ctx, appWidgetId);

        // The start is in seconds, so it is scaled to milliseconds to match now; with no record it
        // is 0, and the alarm then lines up with whole units since the epoch.
        long lastStarted = period.getLatestActionDate() * DateUtils.SECOND_IN_MILLIS;
        // Units shorter than an hour are raised to an hour, so refreshes are at most hourly.
        int unitMilliSeconds = Math.max(unitSeconds, 3600) * 1000;
        // Example: a unit of 3,600,000 ms with 5,000,000 ms since the start gives a remainder of
        // 1,400,000, so the next refresh is 2,200,000 ms away.
        long elapsedPortion = (now - lastStarted) % unitMilliSeconds;
        long nextRefresh = unitMilliSeconds - elapsedPortion;

        // One-shot alarm shortly after the next full unit since the last start.
        AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        // The 3-second margin places the alarm just past the boundary; RTC does not wake the
        // device. The service intent uses the widget id as its request code, so each widget keeps
        // its own alarm.
        alarmManager.set(AlarmManager.RTC, now + nextRefresh + 3000,
                PendingIntent.getService(ctx, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

    }
}
