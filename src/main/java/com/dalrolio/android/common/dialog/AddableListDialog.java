/*
 * Turns the last list row into an add action. Tapping that row calls showEditor() and skips the
 * OK-button refresh, and pressing OK while it is checked never reaches the listener. lastIndex is
 * taken from the item count at construction, so a list of 4 items reserves index 3.
 */
package com.dalrolio.android.common.dialog;

import android.app.Activity;

import com.dalrolio.android.common.dialog.listener.ItemListener;

import java.util.List;

public abstract class AddableListDialog extends SingleChoiceDialog {

    protected final Activity activity;
    protected final int lastIndex;

    public AddableListDialog(Activity activity, String title, List<String> items, int checkedId, ItemListener listener) {
        super(activity, title, items, checkedId, listener);

        this.activity = activity;
        this.lastIndex = items.size() - 1;
    }

    protected abstract void showEditor();

    @Override
    protected boolean interceptSelect(int index) {
        if (index == lastIndex) {
            showEditor();
            return true;
        }
        else {
            return false;
        }
    }

    @Override
    protected void notifyItemChosen(int index) {
        if (index != lastIndex) {
            super.notifyItemChosen(index);
        }
    }

}
