/*
 * Receives a picked date and time, each already formatted as a string.
 */
package com.dalrolio.android.imquit.fragment.historylist;

public interface DateTimeCallback {
    void onDateTimePicked(String date, String time);
}
