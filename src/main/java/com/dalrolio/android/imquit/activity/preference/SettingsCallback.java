/*
 * Lets preference controllers ask the hosting settings activity to relabel the time unit and
 * recount records.
 */
package com.dalrolio.android.imquit.activity.preference;

import com.dalrolio.android.imquit.addiction.DisplayTimeUnit;

interface SettingsCallback {

    void setTimeUnit(DisplayTimeUnit unit);

    void refreshClearCount();
}
