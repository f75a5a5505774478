/*
 * List dialog whose last row opens a text editor. OK with non-empty text passes it to
 * onTextEntered and also closes the list. The editor is kept in editorDialog so that dismiss()
 * closes both dialogs.
 */
package com.dalrolio.android.common.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.EditText;

import com.dalrolio.android.common.dialog.listener.ItemListener;

import java.util.List;

public class TextInputDialog extends AddableListDialog {

    private String title;

    private final boolean singleLine;

    /**
     * Holds the most recently built editor. Each tap on the add row replaces it.
     */
    private AlertDialog editorDialog;

    public TextInputDialog(Activity activity, String title,
                           List<String> items, int checkedId,
                           String newTitle, boolean singleLine,
                           TextConfirmListener listener) {

        super(activity, title, items, checkedId, listener);

        this.title = newTitle;
        this.singleLine = singleLine;
    }

    @Override
    protected void showEditor() {
        final EditText editText = new EditText(activity);
        // Only single-line editors get the 20-character limit; multi-line input has no length cap.
        if (singleLine) {
            editText.setSingleLine(true);
            editText.setFilters(new InputFilter[] {
                    new InputFilter.LengthFilter(20)
            });
        }

        editorDialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(editText)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String text = editText.getText().toString();
                        // Empty input calls no listener and leaves the list open. The cast holds
                        // because the constructor takes a TextConfirmListener.
                        if (!TextUtils.isEmpty(text)) {
                            ((TextConfirmListener) listener).onTextEntered(text);
                            TextInputDialog.this.dialog.dismiss();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        editorDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        editorDialog.show();
    }

    /**
     * Closes the list first, then the latest editor if one was built.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (editorDialog != null) {
            editorDialog.dismiss();
        }
    }

    public interface TextConfirmListener extends ItemListener {
        void onTextEntered(String text);
    }

}
