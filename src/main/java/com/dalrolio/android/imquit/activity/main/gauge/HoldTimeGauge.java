/*
 * Drives the main hold-time gauge from a loaded Period. With no record, onResult fills the gauge
 * with empty labels and zero values; otherwise it sets the comparison footer, the time elapsed
 * since the latest action and the two gauge values. It then updates every widget id stored for the
 * current addiction. After data is shown, a java.util.Timer posts freshly computed elapsed seconds
 * once a second to a TimeGaugeHandler, which redraws the title on the main thread. compareSeconds
 * is shared between the compare step, which writes it, and showElapsed, which reads it.
 */
package com.dalrolio.android.imquit.activity.main.gauge;

import android.os.Handler;
import android.text.format.DateUtils;

import com.dalrolio.android.common.container.StorageApplication;
import com.dalrolio.android.common.task.ResultCallback;
import com.dalrolio.android.common.time.Duration;
import com.dalrolio.android.common.time.TimeUtils;
import com.dalrolio.android.imquit.R;
import com.dalrolio.android.imquit.addiction.Prefs;
import com.dalrolio.android.imquit.addiction.TimeFormat;
import com.dalrolio.android.imquit.model.Event;
import com.dalrolio.android.imquit.model.Period;
import com.dalrolio.android.imquit.view.gauge.GaugeView;
import com.dalrolio.android.imquit.widget.GaugeWidgetUpdater;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class HoldTimeGauge implements ResultCallback<Period> {

    private final GaugeView view;
    private final StorageApplication app;
    /**
     * Comparison value in seconds, later divided into display units by showElapsed; it is 0 when
     * the chosen event is missing.
     */
    private long compareSeconds = 0;
    /**
     * Set once by stop and checked before timer.schedule, since scheduling on a cancelled
     * java.util.Timer throws IllegalStateException.
     */
    private boolean stopped = false;
    /**
     * Bound to the main looper, so ticks sent from the Timer's background thread are handled on
     * the UI thread.
     */
    private Handler handler;
    private Timer timer;


    /**
     * The Timer starts its background thread here but stays idle until onResult schedules a tick.
     */
    public HoldTimeGauge(GaugeView view, StorageApplication app) {
        this.view = view;
        this.app = app;
        this.handler = new TimeGaugeHandler(app, view);
        this.timer = new Timer();
    }

    /**
     * Drops any scheduled tick; a later onResult still draws once but no longer schedules
     * refreshes.
     */
    public void stop() {
        this.stopped = true;
        timer.cancel();
    }

    /**
     * Shows the hold time and the chosen comparison, keeps the hold time
     * refreshed every second and updates the widgets of the addiction.
     */
    @Override
    public void onResult(Period result) {
        // The latest action date is read as the hold start in epoch seconds; 0 means there is no record.
        final long holdSinceTime = result.getLatestActionDate();
        // With no start time, no timer is scheduled and compareSeconds is left untouched; widgets
        // are still notified below.
        if (holdSinceTime == 0) {
            // no data
            showEmpty(view);
        } else {
            // Must run before showElapsed, which reads the compareSeconds set here.
            showCompare(result, view);

            // The returned seconds are reused for the gauge values, so labels and values come from
            // one clock reading.
            Long holdTime = showHoldTime(view, holdSinceTime);
            // update elapsed time
            showElapsed(view, holdTime);
            // mark that initialization was done
            view.markShown();
            // refresh the hold time every second
            if (!stopped) {
                // Delay 0 runs the first tick at once, then every 1000 ms; each tick recomputes
                // from the wall clock and the captured holdSinceTime instead of counting ticks, so
                // a late tick still shows the right time.
                timer.schedule(new TimerTask() {
                                   @Override
                                   public void run() {
                                       // Example: a current time of 10,000 s minus a start of
                                       // 6,400 s gives 3,600; it is boxed as Long because
                                       // Message.obj holds an Object and the handler casts it
                                       // back.
                                       Long elapsed = System.currentTimeMillis() / DateUtils.SECOND_IN_MILLIS - holdSinceTime;
                                       // The what code 0 is never checked by the handler; only obj
                                       // is read.
                                       handler.sendMessage(handler.obtainMessage(0, elapsed));
                                   }

                               },
                        0,
                        DateUtils.SECOND_IN_MILLIS
                );
            }
        }
        // Runs on both branches, so widgets also receive a Period that has no record.
        notifyWidgets(result);
    }

    /**
     * Both values are display units with their fraction: with a 3600 s unit, 5400 s gives 1.5.
     */
    private void showElapsed(GaugeView view, Long holdTime) {
        int unit = TimeFormat.getUnitSeconds(app);
        // Float division keeps the fraction; integer division would turn 5400 / 3600 into 1.
        float compareUnits = (float) this.compareSeconds / unit;
        float holdUnits = (float) holdTime / unit;
        view.setValues(compareUnits, holdUnits);
    }

    private Long showHoldTime(GaugeView view, long holdSinceTime) {
        // Milliseconds are cut to whole seconds before the subtraction: 7,200,999 ms now and a
        // start of 3,600 s give 7,200 - 3,600 = 3,600 s.
        Long holdTime = System.currentTimeMillis() / DateUtils.SECOND_IN_MILLIS - holdSinceTime;
        Duration duration = TimeUtils.toDuration(holdTime);
        // Three title parts: the fixed label, the day text from TimeFormat.formatToDays, and the
        // hours, minutes and seconds Duration reports, each padded to two digits, such as
        // 01:02:05.
        view.setTitleLabels(
                app.getString(R.string.holdTime),
                TimeFormat.formatToDays(app, duration),
                String.format(Locale.getDefault(), "%02d:%02d:%02d",
                        duration.getHours(),
                        duration.getMinutes(),
                        duration.getSeconds()
                )
        );
        return holdTime;
    }

    private void showCompare(Period result, GaugeView view) {
        // The stored compare type selects which Period value becomes compareSeconds; a type
        // matching no case leaves compareSeconds and the footer as they were.
        final String compare = Prefs.getCompareType(app);
        switch (compare) {
            case "best":
                showComparison(view, app.getString(R.string.gaugeCompareWithBest), result.getBestEvent());
                break;
            case "last":
                showComparison(view, app.getString(R.string.gaugeCompareWithLast), result.getLastEvent());
                break;
            case "bestInPage":
                String compareText;
                // The group-by setting only changes the label, and the event is getBestInPageEvent
                // in every case; a group other than DAY, MONTH or YEAR falls back to the plain
                // best label.
                switch (Prefs.getGroupBy(app)) {
                    case DAY:
                        compareText = app.getString(R.string.gaugeCompareWithBestInDay);
                        break;
                    case MONTH:
                        compareText = app.getString(R.string.gaugeCompareWithBestInMonth);
                        break;
                    case YEAR:
                        compareText = app.getString(R.string.gaugeCompareWithBestInYear);
                        break;
                    default:
                        compareText = app.getString(R.string.gaugeCompareWithBest);
                }
                showComparison(view, compareText, result.getBestInPageEvent());
                break;
            case "average":
                // The average is used directly as seconds, with no null branch, unlike the event
                // cases.
                compareSeconds = result.getAverage();
                view.setFooterLabels(app.getString(R.string.gaugeCompareWithAvg), TimeFormat.formatToHours(app, TimeUtils.toDuration(compareSeconds)));
                break;
            case "pageAverage":
                // For "pageAverage" the comparison value is the page average.
                compareSeconds = result.getPageAverage();
                // As with best-in-page, grouping picks only the label; the value shown is the same
                // page average in every branch.
                switch (Prefs.getGroupBy(app)) {
                    case DAY:
                        view.setFooterLabels(app.getString(R.string.gaugeCompareWithAvgInDay), TimeFormat.formatToHours(app, TimeUtils.toDuration(compareSeconds)));
                        break;
                    case MONTH:
                        view.setFooterLabels(app.getString(R.string.gaugeCompareWithAvgInMonth), TimeFormat.formatToHours(app, TimeUtils.toDuration(compareSeconds)));
                        break;
                    case YEAR:
                        view.setFooterLabels(app.getString(R.string.gaugeCompareWithAvgInYear), TimeFormat.formatToHours(app, TimeUtils.toDuration(compareSeconds)));
                        break;
                    default:
                        view.setFooterLabels(app.getString(R.string.gaugeCompareWithAvg), TimeFormat.formatToHours(app, TimeUtils.toDuration(compareSeconds)));
                }
                break;
        }
    }

    /**
     * A missing event resets compareSeconds to 0 so an earlier comparison does not linger, and
     * leaves the value label blank.
     */
    private void showComparison(GaugeView view, String compareText, Event event) {
        if (event != null) {
            compareSeconds = event.getDuration();
            view.setFooterLabels(compareText, TimeFormat.formatToHours(app, TimeUtils.toDuration(compareSeconds)));
        } else {
            compareSeconds = 0;
            view.setFooterLabels(compareText, "");
        }
    }

    /**
     * Widget ids are stored as strings and parsed back to ints, so a non-numeric stored id throws
     * NumberFormatException.
     */
    private void notifyWidgets(Period result) {
        final String id = Prefs.getAddictionId(app);
        for (String widgetId : Prefs.listWidgetIdsByAddictionId(app, id)) {
            GaugeWidgetUpdater.updateWidget(app, Integer.parseInt(widgetId), result);
        }
    }

    /**
     * Picks the same footer labels as showCompare but with blank values, sets both gauge values to
     * 0, and never changes compareSeconds.
     */
    private void showEmpty(GaugeView view) {
        view.setValues(0, 0);
        view.setTitleLabels(
                app.getString(R.string.holdTime),
                app.getString(R.string.gaugeNoRecord),
                ""
        );
        final String compare = Prefs.getCompareType(app);
        switch (compare) {
            case "best":
                view.setFooterLabels(app.getString(R.string.gaugeCompareWithBest), "");
                break;
            case "last":
                view.setFooterLabels(app.getString(R.string.gaugeCompareWithLast), "");
                break;
            case "bestInPage":
                String compareText;
                switch (Prefs.getGroupBy(app)) {
                    case DAY:
                        compareText = app.getString(R.string.gaugeCompareWithBestInDay);
                        break;
                    case MONTH:
                        compareText = app.getString(R.string.gaugeCompareWithBestInMonth);
                        break;
                    case YEAR:
                        compareText = app.getString(R.string.gaugeCompareWithBestInYear);
                        break;
                    default:
                        compareText = app.getString(R.string.gaugeCompareWithBest);
                }
                view.setFooterLabels(compareText, "");
                break;
            case "average":
                view.setFooterLabels(app.getString(R.string.gaugeCompareWithAvg), "");
                break;
            case "pageAverage":
                switch (Prefs.getGroupBy(app)) {
                    case DAY:
                        view.setFooterLabels(app.getString(R.string.gaugeCompareWithAvgInDay), "");
                        break;
                    case MONTH:
                        view.setFooterLabels(app.getString(R.string.gaugeCompareWithAvgInMonth), "");
                        break;
                    case YEAR:
                        view.setFooterLabels(app.getString(R.string.gaugeCompareWithAvgInYear), "");
                        break;
                    default:
                        view.setFooterLabels(app.getString(R.string.gaugeCompareWithAvg), "");
                }
                break;
        }
        // Marking the view shown here as well lets it count as initialized even with no data.
        view.markShown();
    }

}
