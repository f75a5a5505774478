/*
 * Manages the reason preference row. Each click loads the stored entries in the background and
 * opens an EditableListDialog listing their names plus a create-new row, with the last two row
 * indices passed as read-only. A new or edited name that AppInfo.contains finds among the shown
 * labels brings up a conflict dialog. Otherwise add, update and remove tasks run against the
 * entries by position. The summary is never changed here, and dismiss closes the most recently
 * opened dialog.
 */
package com.dalrolio.android.imquit.activity.preference;

import android.app.Activity;
import android.support.v7.preference.Preference;

import com.dalrolio.android.common.AppInfo;
import com.dalrolio.android.common.container.StorageApplication;
import com.dalrolio.android.common.task.ResultCallback;
import com.dalrolio.android.common.dialog.EditableListDialog;
import com.dalrolio.android.imquit.R;
import com.dalrolio.android.imquit.model.StoredEntry;
import com.dalrolio.android.imquit.dialog.DialogUtils;
import com.dalrolio.android.imquit.task.local.AddEntryTask;
import com.dalrolio.android.imquit.task.local.LoadEntriesTask;
import com.dalrolio.android.imquit.task.local.RemoveEntryTask;
import com.dalrolio.android.imquit.task.local.UpdateEntryTask;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ReasonPreferenceController {

    private final Activity activity;
    private final StorageApplication app;
    private final Preference preference;

    /**
     * Most recently opened dialog, kept so dismiss can close it when the activity stops.
     */
    private EditableListDialog dialog;

    public ReasonPreferenceController(Activity activity, Preference preference) {
        this.activity = activity;
        this.preference = preference;
        this.app = (StorageApplication) activity.getApplication();
        setupReasons();
    }

    void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void setupReasons() {
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                new LoadEntriesTask(app, new ResultCallback<List<StoredEntry>>() {
                    @Override
                    public void onResult(final List<StoredEntry> entries) {
                        // Final so the listener can check new text against these labels, which
                        // include the create-new row.
                        final List<String> items = buildItems(entries);
                        // the last two items cannot be edited
                        Set<Integer> bannedIndices = new HashSet<>(2);
                        // With 3 entries, items has 4 rows, so indices 3 (create-new) and 2 (the
                        // last entry) go in the set; with no entries the set holds 0 and -1.
                        bannedIndices.add(items.size() - 1);
                        bannedIndices.add(items.size() - 2);
                        dialog = new EditableListDialog(
                                activity,
                                app.getString(R.string.diagTitleReason),
                                app.getString(R.string.btnEdit),
                                app.getString(R.string.btnDelete),
                                items,
                                -1,
                                bannedIndices,
                                app.getString(R.string.errorReadOnly),
                                R.drawable.ic_info,
                                app.getString(R.string.diagTitleAreYouSure),
                                app.getString(R.string.reasonWillBeDeleted),
                                app.getString(R.string.diagTitleNewOrEditReason),
                                20,
                                true,
                                new EditableListDialog.TextEditListener() {
                                    @Override
                                    public void onItemEdited(int pos, String text) {
                                        // A name found among the labels shows the conflict dialog
                                        // and returns before any update task starts.
                                        if (AppInfo.contains(items, text)) {
                                            DialogUtils.showNameConflict(activity);
                                            return;
                                        }
                                        // The position maps straight to entries because buildItems
                                        // keeps entry order.
                                        Integer id = entries.get(pos).getId();
                                        new UpdateEntryTask(app).execute(id.toString(), text);
                                    }

                                    @Override
                                    public void onConfirm(int pos) {
                                        final Integer id = entries.get(pos).getId();
                                        // Unlike the encourage list, no count or summary changes
                                        // after a delete.
                                        new RemoveEntryTask(app).execute(id.toString());
                                    }

                                    @Override
                                    public void onItemChosen(int which) {
                                    }

                                    @Override
                                    public void onTextEntered(String text) {
                                        // The same check guards new names, so a name already shown
                                        // is never added twice through this dialog.
                                        if (AppInfo.contains(items, text)) {
                                            DialogUtils.showNameConflict(activity);
                                            return;
                                        }
                                        new AddEntryTask(app).execute(text);
                                    }
                                }
                        );
                        dialog.show();
                    }
                }).execute();
                return true;
            }
        });
    }

    /**
     * Keeps entry order so row i is entries.get(i), then appends the create-new label; 2 entries
     * give 3 rows.
     */
    private List<String> buildItems(List<StoredEntry> entries) {
        List<String> items = new ArrayList<>(entries.size());
        for (StoredEntry e : entries) {
            items.add(e.getName());
        }
        items.add(app.getString(R.string.createNew));
        return items;
    }

}
