/*
 * Formats durations and unit labels for display. The unit-dependent methods read the time unit
 * from preferences on each call, so their output follows the current setting. The format methods
 * pass localized plural and singular labels to Duration.format, from weeks downward; the shorter
 * methods stop after the minute, hour or day pair.
 */
package com.dalrolio.android.imquit.addiction;

import android.content.Context;

import com.dalrolio.android.common.time.Duration;
import com.dalrolio.android.imquit.R;

public class TimeFormat {

    public static String getUnitLabel(Context context) {
        // Gives the plural label of the unit stored in preferences. A stored unit string that
        // matches no ETimeUnit makes fromStorageValue throw.
        return context.getString(Prefs.getTimeUnit(context).getLabelRes());
    }

    public static String getUnitSingularLabel(Context context) {
        return context.getString(Prefs.getTimeUnit(context).getSingularLabelRes());
    }

    public static int getUnitSeconds(Context context) {
        return Prefs.getTimeUnit(context).getSeconds();
    }

    public static int toUnitCount(Context context, long seconds) {
        // The cast applies to seconds before the division, and the integer division then
        // truncates. With Hour selected, 5400 seconds gives 5400 / 3600 = 1.
        return (int) seconds / getUnitSeconds(context);
    }

    public static String formatFull(Context context, Duration duration) {
        // Passes ten arguments, plural then singular for each unit from weeks down to seconds.
        // Seconds use their own string resources because DisplayTimeUnit has no second constant.
        return duration.format(
                context.getString(DisplayTimeUnit.Week.getLabelRes()),
                context.getString(DisplayTimeUnit.Week.getSingularLabelRes()),
                context.getString(DisplayTimeUnit.Day.getLabelRes()),
                context.getString(DisplayTimeUnit.Day.getSingularLabelRes()),
                context.getString(DisplayTimeUnit.Hour.getLabelRes()),
                context.getString(DisplayTimeUnit.Hour.getSingularLabelRes()),
                context.getString(DisplayTimeUnit.Minute.getLabelRes()),
                context.getString(DisplayTimeUnit.Minute.getSingularLabelRes()),
                context.getString(R.string.unitSecond),
                context.getString(R.string.unitSecondSingular));
    }

    public static String formatToMinutes(Context context, Duration duration) {
        // Passes the same pairs as formatFull, minus the seconds pair.
        return duration.format(
                context.getString(DisplayTimeUnit.Week.getLabelRes()),
                context.getString(DisplayTimeUnit.Week.getSingularLabelRes()),
                context.getString(DisplayTimeUnit.Day.getLabelRes()),
                context.getString(DisplayTimeUnit.Day.getSingularLabelRes()),
                context.getString(DisplayTimeUnit.Hour.getLabelRes()),
                context.getString(DisplayTimeUnit.Hour.getSingularLabelRes()),
                context.getString(DisplayTimeUnit.Minute.getLabelRes()),
                context.getString(DisplayTimeUnit.Minute.getSingularLabelRes()));
    }

    public static String formatToHours(Context context, Duration duration) {
        // The last pair passed is the hour pair.
        return duration.format(
                context.getString(DisplayTimeUnit.Week.getLabelRes()),
                context.getString(DisplayTimeUnit.Week.getSingularLabelRes()),
                context.getString(DisplayTimeUnit.Day.getLabelRes()),
                context.getString(DisplayTimeUnit.Day.getSingularLabelRes()),
                context.getString(DisplayTimeUnit.Hour.getLabelRes()),
                context.getString(DisplayTimeUnit.Hour.getSingularLabelRes()));
    }

    public static String formatToDays(Context context, Duration duration) {
        // Passes only the week and day pairs.
        return duration.format(
                context.getString(DisplayTimeUnit.Week.getLabelRes()),
                context.getString(DisplayTimeUnit.Week.getSingularLabelRes()),
                context.getString(DisplayTimeUnit.Day.getLabelRes()),
                context.getString(DisplayTimeUnit.Day.getSingularLabelRes()));
    }

}
