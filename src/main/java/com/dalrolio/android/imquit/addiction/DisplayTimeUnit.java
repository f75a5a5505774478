/*
 * Maps each display time unit onto a server-side ETimeUnit and gives it plural and singular label
 * resources and its length in seconds. Lookups run both ways: from an integer database value or a
 * stored string back to a constant, and from a constant out to either form.
 */
package com.dalrolio.android.imquit.addiction;

import com.dalrolio.android.imquit.R;
import com.dalrolio.web.imquit.dto.json.model.data.ETimeUnit;

public enum DisplayTimeUnit {
    /**
     * The seconds value is the unit's length, for example Hour is 60*60 = 3600 and Week is
     * 60*60*24*7 = 604800.
     */
    Minute(ETimeUnit.minute, R.string.unitMinute, R.string.unitMinuteSingular, 60),
    Hour(ETimeUnit.hour, R.string.unitHour, R.string.unitHourSingular, 60 * 60),
    Day(ETimeUnit.day, R.string.unitDay, R.string.unitDaySingular, 60 * 60 * 24),
    Week(ETimeUnit.week, R.string.unitWeek, R.string.unitWeekSingular, 60 * 60 * 24 * 7);

    private final ETimeUnit dbUnit;
    private int labelRes;
    private int singularLabelRes;
    private int seconds;

    DisplayTimeUnit(ETimeUnit dbUnit, int labelRes, int singularLabelRes, int seconds) {
        this.dbUnit = dbUnit;
        this.labelRes = labelRes;
        this.singularLabelRes = singularLabelRes;
        this.seconds = seconds;
    }

    /**
     * Scans the four constants in order. A value that matches none of them throws a
     * RuntimeException instead of returning null.
     */
    public static DisplayTimeUnit fromDbValue(int value) {
        for (DisplayTimeUnit timeUnit : values()) {
            if (timeUnit.dbUnit.getDbValue() == value) {
                return timeUnit;
            }
        }
        throw new RuntimeException("Cannot find TimeUnit enum for dbValue " + value);
    }

    /**
     * Matches against ETimeUnit.toString(), the same form getStorageValue returns and
     * Prefs.setTimeUnit stores, so a saved unit reads back as the same constant. Unknown strings
     * throw.
     */
    public static DisplayTimeUnit fromStorageValue(String unit) {
        for (DisplayTimeUnit timeUnit : values()) {
            if (timeUnit.dbUnit.toString().equals(unit)) {
                return timeUnit;
            }
        }
        throw new RuntimeException("Cannot find TimeUnit enum for storageValue " + unit);
    }

    public int getDbValue() {
        return dbUnit.getDbValue();
    }

    public String getStorageValue() {
        return dbUnit.toString();
    }

    public int getLabelRes() {
        return labelRes;
    }

    public int getSingularLabelRes() {
        return singularLabelRes;
    }

    public int getSeconds() {
        return seconds;
    }
}
