/*
 * Wraps an AlertDialog that shows a radio-button list. The builder is set up in the constructor,
 * but the dialog is only created on the first show(). Subclasses can therefore still add buttons
 * to builder in their constructors, and the checked-position helpers work only after show(). Each
 * tap goes through interceptSelect, which can claim it, and otherwise refreshes the OK button. OK
 * with a row checked calls notifyItemChosen.
 */
package com.dalrolio.android.common.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dalrolio.android.common.dialog.listener.ItemListener;

import java.util.List;

/**
 * A Dialog to choose a single item from a list.
 *
 * This class contains the handling of a single item choose dialog.
 * It calls its listener when the OK button is pressed with an item checked.
 *
 */
public class SingleChoiceDialog {

    protected AlertDialog.Builder builder;
    /**
     * Null until the first show(). The same instance is reused by later show() calls.
     */
    protected AlertDialog dialog;

    protected ItemListener listener;

    public SingleChoiceDialog(Activity activity, String title, List<String> items, int checkedId, ItemListener listener) {
        this.listener = listener;

        buildDialog(activity, items, checkedId, title);
    }

    private void buildDialog(Activity activity, List<String> items, int checkedId, String title) {
        // The built-in single-choice row layout shows each string in its text1 view next to a
        // radio button.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.select_dialog_singlechoice, android.R.id.text1, items);

        builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setSingleChoiceItems(adapter, checkedId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // When interceptSelect returns true, the OK-button refresh is skipped for
                        // that tap.
                        if (!interceptSelect(getCheckedPosition())) {
                            updateOkButton();
                        }
                    }
                })
                .setPositiveButton(activity.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // OK with nothing checked calls no listener, but the dialog still closes.
                        int position = getCheckedPosition();
                        if (position != ListView.INVALID_POSITION) {
                            notifyItemChosen(position);
                        }
                    }
                });
    }

    /**
     * Subclasses override this to filter which positions reach the listener.
     */
    protected void notifyItemChosen(int index) {
        listener.onItemChosen(index);
    }

    /**
     * By default every tap is let through.
     */
    protected boolean interceptSelect(int index) {
        return false;
    }

    /**
     * Valid only after show(), because dialog is null until then.
     */
    protected final int getCheckedPosition() {
        return dialog.getListView().getCheckedItemPosition();
    }

    protected final boolean hasSelection() {
        ListView lv = dialog.getListView();
        // Returns false for an empty list or when no row is checked, for example when checkedId is
        // -1 and nothing has been tapped yet.
        return !(lv.getCount() <= 0 || lv.getCheckedItemPosition() == ListView.INVALID_POSITION);
    }

    protected void updateOkButton() {
        if (hasSelection()) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
        }
        else {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
        }
    }

    public void show() {
        if (dialog == null) {
            // Creating the dialog here, not in the constructor, lets subclass constructors finish
            // configuring builder first.
            dialog = builder.create();
        }
        dialog.show();
        // Runs after show() because the dialog's buttons exist only once it is shown.
        updateOkButton();
    }

    /**
     * Does nothing if show() was never called.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
