/*
 * Holds a start and an end Calendar exactly as given, with no check of their order.
 * HistoryActivity passes both to the page selector.
 */
package com.dalrolio.android.imquit.model;

import java.util.Calendar;

public class DateRange {
    private Calendar start;
    private Calendar end;

    public DateRange(Calendar start, Calendar end) {
        this.start = start;
        this.end = end;
    }

    public Calendar getEnd() {
        return end;
    }

    public Calendar getStart() {
        return start;
    }
}
