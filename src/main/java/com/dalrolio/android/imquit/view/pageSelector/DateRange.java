package com.dalrolio.android.imquit.view.pageSelector;

import android.content.Context;

import com.dalrolio.android.imquit.addiction.Prefs;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Bounds for page navigation, compared at the granularity of the grouping mode stored in Prefs.
 */
public class DateRange {

    private Calendar start;
    private Calendar end;

    private Context context;

    public DateRange(Context context) {
        this.context = context;
        start = new GregorianCalendar();
        end = new GregorianCalendar();
    }

    public Calendar getStart() {
        return start;
    }

    public Calendar getEnd() {
        return end;
    }

    public void setRange(Calendar start, Calendar end) {
        this.start = start;
        this.end = end;
    }

    /**
     * True when date is in the same unit as start or earlier. ALL or a null start always counts as at
     * the start.
     */
    public boolean isAtStart(Calendar date) {
        boolean ret = true;
        if (start != null) {
            switch (Prefs.getGroupBy(context)) {
                case DAY:
                    if (dayDiff(start, date) < 0) ret = false;
                    break;
                case MONTH:
                    if (monthDiff(start, date) < 0) ret = false;
                    break;
                case YEAR:
                    if (yearDiff(start, date) < 0) ret = false;
                    break;
            }
        }
        return ret;
    }

    /**
     * Mirror of isAtStart: true when date is in the same unit as end or later.
     */
    public boolean isAtEnd(Calendar date) {
        boolean ret = true;
        if (end != null) {
            switch (Prefs.getGroupBy(context)) {
                case DAY:
                    if (dayDiff(end, date) > 0) ret = false;
                    break;
                case MONTH:
                    if (monthDiff(end, date) > 0) ret = false;
                    break;
                case YEAR:
                    if (yearDiff(end, date) > 0) ret = false;
                    break;
            }
        }
        return ret;

    }

    /**
     * True when date lies from start to end, at the same granularity: the swapped range's isAtStart
     * tests date against end and its isAtEnd tests date against start.
     */
    public boolean contains(Calendar date) {
        DateRange swapped = new DateRange(context);
        swapped.setRange(end, start);
        return swapped.isAtStart(date) && swapped.isAtEnd(date);
    }


    private int yearDiff(Calendar start, Calendar current) {
        return start.get(Calendar.YEAR) - current.get(Calendar.YEAR);
    }

    /**
     * Only the sign is meaningful, because when the years differ the year difference is returned
     * instead of a month count.
     */
    private int monthDiff(Calendar start, Calendar current) {
        int diff = yearDiff(start, current);
        if (diff == 0) diff = start.get(Calendar.MONTH) - current.get(Calendar.MONTH);
        return diff;
    }

    private int dayDiff(Calendar start, Calendar current) {
        int diff = monthDiff(start, current);
        if (diff == 0) diff = start.get(Calendar.DAY_OF_MONTH) - current.get(Calendar.DAY_OF_MONTH);
        return diff;
    }
}
