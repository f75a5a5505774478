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
     * True when d is in the same unit as start or earlier. ALL or a null start always counts as at
     * the start.
     */
    public boolean isAtStart(Calendar d) {
        boolean ret = true;
        if (start != null) {
            switch (Prefs.getGroupBy(context)) {
                case DAY:
                    if (dayDiff(start, d) < 0) ret = false;
                    break;
                case MONTH:
                    if (monthDiff(start, d) < 0) ret = false;
                    break;
                case YEAR:
                    if (yearDiff(start, d) < 0) ret = false;
                    break;
            }
        }
        return ret;
    }

    /**
     * Mirror of isAtStart: true when d is in the same unit as end or later.
     */
    public boolean isAtEnd(Calendar d) {
        boolean ret = true;
        if (end != null) {
            switch (Prefs.getGroupBy(context)) {
                case DAY:
                    if (dayDiff(end, d) > 0) ret = false;
                    break;
                case MONTH:
                    if (monthDiff(end, d) > 0) ret = false;
                    break;
                case YEAR:
                    if (yearDiff(end, d) > 0) ret = false;
                    break;
            }
        }
        return ret;

    }

    /**
     * True when d lies from start to end, at the same granularity: the swapped range's isAtStart
     * tests d against end and its isAtEnd tests d against start.
     */
    public boolean contains(Calendar d) {
        DateRange swapped = new DateRange(context);
        swapped.setRange(end, start);
        return swapped.isAtStart(d) && swapped.isAtEnd(d);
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
