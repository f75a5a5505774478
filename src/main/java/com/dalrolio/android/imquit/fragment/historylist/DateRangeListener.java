/*
 * Receives the start and end of a changed date range as two calendars.
 */
package com.dalrolio.android.imquit.fragment.historylist;

import java.util.Calendar;

public interface DateRangeListener {
    void onRangeChanged(Calendar start, Calendar end);
}
