/*
 * Extends GuardedChoiceDialog with a two-step flow: a category picker built from the given
 * ListItems, then a text input for a name. showEditor leads through both steps to onAdd with the
 * picked row index. When the superclass check rejects a position, checkFixed runs the same steps
 * with that row's text prefilled and ends in onRename. Each flow dismisses the list dialog once
 * the listener has been called. categoryDialog keeps the latest picker, so dismiss can close it
 * together with the list.
 */
package com.dalrolio.android.imquit.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.dalrolio.android.common.dialog.GuardedChoiceDialog;
import com.dalrolio.android.common.dialog.listener.ItemConfirmListener;
import com.dalrolio.android.common.view.list.ItemAdapter;
import com.dalrolio.android.common.view.list.ListItem;

import java.util.List;
import java.util.Set;

public class CategoryItemDialog extends GuardedChoiceDialog {
    private List<ListItem> items;
    private int layoutRes;
    private int iconViewId;

    /**
     * Latest category picker, replaced by each showDialog call.
     */
    private AlertDialog categoryDialog;
    private int titleViewId;
    private int descriptionViewId;
    private String categoryTitle;
    private String inputTitle;
    private int maxLength;

    public CategoryItemDialog(final Activity activity, String title, String editLabel, String rightLabel,
                              List<String> names, int selected, Set<Integer> fixedPositions, String fixedMessage,
                              int fixedIconRes, String fixedHeaderTitle, String fixedContent, String categoryTitle, String inputTitle,
                              int maxLength, List<ListItem> items, int layoutRes, int iconViewId, int titleViewId,
                              int descriptionViewId, CategoryItemListener listener) {
        super(activity, title, editLabel, rightLabel, names, selected, fixedPositions, fixedMessage,
                fixedIconRes, fixedHeaderTitle, fixedContent, listener);
        // categoryTitle titles the category picker; the list title goes to the superclass.
        this.categoryTitle = categoryTitle;
        this.inputTitle = inputTitle;
        this.maxLength = maxLength;
        this.items = items;
        this.layoutRes = layoutRes;
        this.iconViewId = iconViewId;
        this.titleViewId = titleViewId;
        this.descriptionViewId = descriptionViewId;
    }

    @Override
    protected void showEditor() {
        // which is the picked category row, passed on as categoryIndex.
        showDialog(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, final int which) {
                // The picker is closed before the text input opens.
                categoryDialog.dismiss();
                // A null prefill leaves the field empty. showTextInput calls back only for
                // non-empty text, so cancelling or leaving the field empty keeps the list dialog
                // open.
                DialogUtils.showTextInput(activity, true, maxLength, inputTitle, null, new DialogUtils.ValueCallback<String>() {
                    @Override
                    public void onResult(String name) {
                        ((CategoryItemListener) listener).onAdd(which, name);
                        // CategoryItemDialog.this.dialog is the superclass's list dialog; the
                        // plain name dialog here would be the click parameter.
                        CategoryItemDialog.this.dialog.dismiss();
                    }
                });
            }
        });
    }

    @Override
    protected final boolean checkFixed(final int selected) {
        if (!super.checkFixed(selected)) {
            showDialog(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, final int which) {
                    categoryDialog.dismiss();
                    // The prefill is the list adapter's item at selected, cast to String, so the
                    // field starts with the row's current name selected.
                    DialogUtils.showTextInput(activity, true, maxLength, inputTitle, (String) CategoryItemDialog.this.dialog.getListView().getAdapter().getItem(selected), new DialogUtils.ValueCallback<String>() {
                        @Override
                        public void onResult(String name) {
                            ((CategoryItemListener) listener).onRename(selected, which, name);
                            CategoryItemDialog.this.dialog.dismiss();
                        }
                    });
                }
            });
        }
        return true;
    }

    @Override
    public void dismiss() {
        // Closes the list through the superclass, then the picker if one was ever shown.
        super.dismiss();
        if (categoryDialog != null) {
            categoryDialog.dismiss();
        }
    }

    private void showDialog(DialogInterface.OnClickListener listener) {
        // Cancel has no listener: it only closes the picker, and the list dialog stays open.
        categoryDialog = new AlertDialog.Builder(activity).setTitle(categoryTitle).setAdapter(
                new ItemAdapter(activity, items, layoutRes, iconViewId, titleViewId, descriptionViewId), listener)
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    /**
     * categoryIndex is a picker row and position is a row of the name list.
     */
    public interface CategoryItemListener extends ItemConfirmListener {
        void onAdd(int categoryIndex, String name);

        void onRename(int position, int categoryIndex, String name);
    }
}
