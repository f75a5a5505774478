/*
 * Adds edit and delete buttons to the add-row list dialog, placed in the negative and neutral
 * button slots. Both buttons act on the checked row. Delete asks for confirmation and then calls
 * onConfirm with the position. Edit calls checkFixed, which subclasses extend to open an editor.
 * Positions in fixedPositions, which always include the add row, are refused with a toast.
 * updateOkButton enables both buttons only while a row is checked.
 */
package com.dalrolio.android.common.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.Toast;

import com.dalrolio.android.common.dialog.listener.ItemConfirmListener;

import java.util.List;
import java.util.Set;

/**
 * Single-choice list with two extra buttons that act on the checked row. Rows in fixedPositions
 * get fixedMessage as a long toast instead of being edited or confirmed.
 */
public abstract class GuardedChoiceDialog extends AddableListDialog {

    private Set<Integer> fixedPositions;
    private String fixedMessage;

    private int iconId;
    private String confirmTitle;
    private String confirmMessage;


    public GuardedChoiceDialog(Activity activity, String title,
                               String editString, String deleteString, List<String> items,
                               int checkedId,
                               Set<Integer> fixedPositions, String fixedMessage,
                               int iconId, String confirmTitle, String confirmMessage,
                               ItemConfirmListener listener) {

        super(activity, title, items, checkedId, listener);

        // The caller's set is changed in place: the add row index is added, so that row can never
        // be edited or deleted. The set must be mutable and non-null, or this line throws.
        fixedPositions.add(lastIndex);
        this.fixedPositions = fixedPositions;
        this.fixedMessage = fixedMessage;

        this.iconId = iconId;
        this.confirmTitle = confirmTitle;
        this.confirmMessage = confirmMessage;

        // The buttons have to be added to builder before show() calls create(). Setting them in
        // the constructor meets that order.
        setListeners(editString, deleteString);
    }

    private void setListeners(String editString, String deleteString) {
        builder.setNegativeButton(editString, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // The checked row is read when the button is pressed. INVALID_POSITION means
                // nothing is checked, and then the button does nothing.
                int position = getCheckedPosition();
                if (position != ListView.INVALID_POSITION) {
                    checkFixed(position);
                }
            }
        });
        builder.setNeutralButton(deleteString, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                int position = getCheckedPosition();
                if (position != ListView.INVALID_POSITION) {
                    confirmItem(position);
                }
            }
        });
    }

    /**
     * Runs after show() and after each tap that is not on the add row, so all three buttons follow
     * the current check.
     */
    @Override
    protected void updateOkButton() {
        super.updateOkButton();
        if (hasSelection()) {
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(true);
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setEnabled(true);
        }
        else {
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(false);
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setEnabled(false);
        }
    }

    /**
     * This dialog removes nothing from its list. Any deletion is left to the listener's onConfirm.
     * A refused row gets the toast and no confirmation dialog.
     */
    protected void confirmItem(final int position) {
        if (fixedPositions.contains(position)) {
            Toast.makeText(activity, fixedMessage, Toast.LENGTH_LONG).show();
        }
        else {
            new AlertDialog.Builder(activity).setIcon(iconId)
                    .setTitle(confirmTitle)
                    .setMessage(confirmMessage)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((ItemConfirmListener) listener).onConfirm(position);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        }
    }

    /**
     * Returns true when the row is refused. Subclasses call this first and open their editor only
     * on false.
     */
    protected boolean checkFixed(final int position) {
        if (fixedPositions.contains(position)) {
            Toast.makeText(activity, fixedMessage, Toast.LENGTH_LONG).show();
            return true;
        }
        return false;
    }

}
