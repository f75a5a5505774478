package com.dalrolio.android.imquit.activity;

/**
 * Implemented by classes that can be refreshed.
 */
public interface Refreshable {
    void refresh();
}
