/*
 * Adds text entry to the guarded list dialog. The add row opens an empty editor whose OK passes
 * the text to onTextEntered. The edit button on a non-fixed row opens an editor prefilled with
 * that row's text, and its OK calls onItemEdited with the position. Both editors cap input at
 * maxLength characters and follow singleLine. A non-empty entry also dismisses the list dialog.
 * The latest editor is kept in editorDialog so that dismiss() can close it too.
 */
package com.dalrolio.android.common.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.EditText;

import com.dalrolio.android.common.dialog.listener.ItemConfirmListener;

import java.util.List;
import java.util.Set;

public class EditableListDialog extends GuardedChoiceDialog {

    private String title;
    private int maxLength;

    private final boolean singleLine;

    /**
     * Holds the most recently built editor. Each new editor replaces it, so dismiss() closes only
     * the latest one.
     */
    private AlertDialog editorDialog;

    public EditableListDialog(Activity activity, String title,
                              String editString, String deleteString, List<String> items,
                              int checkedId,
                              Set<Integer> fixedPositions, String fixedMessage,
                              int iconId, String confirmTitle, String confirmMessage,
                              String newTitle, int maxLength, boolean singleLine,
                              TextEditListener listener) {

        super(activity, title, editString, deleteString, items, checkedId,
                fixedPositions, fixedMessage,
                iconId, confirmTitle, confirmMessage,
                listener);

        this.title = newTitle;
        this.maxLength = maxLength;
        this.singleLine = singleLine;
    }

    @Override
    protected void showEditor() {
        final EditText editText = new EditText(activity);
        editText.setSingleLine(singleLine);
        editText.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(maxLength)
        });

        editorDialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(editText)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String text = editText.getText().toString();
                        // Empty text calls no listener and leaves the list open, although the
                        // AlertDialog still closes the editor after OK. The cast holds because the
                        // constructor accepts only a TextEditListener.
                        if (!TextUtils.isEmpty(text)) {
                            ((TextEditListener) listener).onTextEntered(text);
                            EditableListDialog.this.dialog.dismiss();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        // Asks for the soft keyboard to be shown when the editor window gains focus, so typing can
        // start at once.
        editorDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        editorDialog.show();
    }

    /**
     * Runs for the edit button. Fixed rows, which include the add row, get only the superclass
     * toast. Any other row opens an editor prefilled with the row's text and fully selected, so
     * typing replaces it. The position is captured for the OK callback.
     */
    @Override
    protected final boolean checkFixed(final int position) {
        if (!super.checkFixed(position)) {
            final EditText editText = new EditText(activity);
            editText.setSingleLine(singleLine);
            editText.setFilters(new InputFilter[] {
                    new InputFilter.LengthFilter(maxLength)
            });
            // The adapter wraps the item list passed to the constructor, so position indexes that
            // list.
            String itemTitle = (String) dialog.getListView().getAdapter().getItem(position);
            editText.setText(itemTitle);
            editText.selectAll();

            editorDialog = new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setView(editText)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String text = editText.getText().toString();
                            if (!TextUtils.isEmpty(text)) {
                                ((TextEditListener) listener).onItemEdited(position, text);
                                EditableListDialog.this.dialog.dismiss();
                            }
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
            editorDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

            editorDialog.show();
        }
        // The edit button handler in the superclass ignores this result.
        return true;
    }

    /**
     * Closes the list dialog first, then the latest editor if one was ever built.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (editorDialog != null) {
            editorDialog.dismiss();
        }
    }

    /**
     * Both methods receive non-empty text only. onItemEdited also gets the position of the row
     * that was checked when edit was pressed.
     */
    public interface TextEditListener extends ItemConfirmListener {
        void onTextEntered(String text);
        void onItemEdited(int position, String text);
    }

}
