/*
 * Receives the index of the row checked when OK was pressed.
 */
package com.dalrolio.android.common.dialog.listener;

public interface ItemListener {
    void onItemChosen(int position);
}
