/*
 * Manages the encourage preference row. Tags are loaded once to show their count in the summary
 * and to attach the click listener. Each click reloads the tags and opens an EditableListDialog
 * whose rows are the tag labels plus a create-new row. Edits, deletes and new text start rename,
 * remove and add tasks, while count is adjusted locally and the summary is recomputed without
 * reloading. dismiss closes the most recently opened dialog, if any.
 */
package com.dalrolio.android.imquit.activity.preference;

import android.app.Activity;
import android.support.v7.preference.Preference;

import com.dalrolio.android.common.container.StorageApplication;
import com.dalrolio.android.common.task.ResultCallback;
import com.dalrolio.android.common.dialog.EditableListDialog;
import com.dalrolio.android.imquit.R;
import com.dalrolio.android.imquit.model.IdLabel;
import com.dalrolio.android.imquit.tag.task.AddTagTask;
import com.dalrolio.android.imquit.tag.task.ListTagsTask;
import com.dalrolio.android.imquit.tag.task.RemoveTagTask;
import com.dalrolio.android.imquit.tag.task.RenameTagTask;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class EncouragePreferenceController {

    private final Activity activity;
    private final StorageApplication app;
    private final Preference preference;

    /**
     * Most recently opened dialog, kept so dismiss can close it when the activity stops.
     */
    private EditableListDialog dialog;
    /**
     * Tag count shown in the summary; set by the first load, then moved by one per add or delete
     * rather than re-read from storage.
     */
    private int count;

    public EncouragePreferenceController(Activity activity, Preference preference) {
        this.activity = activity;
        this.preference = preference;
        this.app = (StorageApplication) activity.getApplication();
        setupEntries();
    }

    void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void setupEntries() {
        // The click listener is attached only after this first load returns, so until then a click
        // on the row does nothing here.
        new ListTagsTask(app, new ResultCallback<List<IdLabel>>() {
            @Override
            public void onResult(final List<IdLabel> tags) {
                count = tags.size();
                updateSummary();
                preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // Reloading on every click lets the dialog show renames, adds and deletes
                        // made earlier; the tags captured here are the list that positions index.
                        new ListTagsTask(app, new ResultCallback<List<IdLabel>>() {
                            @Override
                            public void onResult(final List<IdLabel> tags) {
                                // The read-only index set is empty here, whereas the reason dialog
                                // fills it with its last two rows.
                                dialog = new EditableListDialog(
                                        activity,
                                        app.getString(R.string.diagTitleEncourage),
                                        app.getString(R.string.btnEdit),
                                        app.getString(R.string.btnDelete),
                                        buildItems(tags),
                                        -1,
                                        new HashSet<Integer>(),
                                        app.getString(R.string.errorReadOnly),
                                        R.drawable.ic_info,
                                        app.getString(R.string.diagTitleAreYouSure),
                                        app.getString(R.string.encourageWillBeDeleted),
                                        app.getString(R.string.diagTitleEncourage),
                                        1200,
                                        false,
                                        new EditableListDialog.TextEditListener() {
                                            @Override
                                            public void onItemEdited(int pos, String text) {
                                                // pos indexes tags directly; the appended
                                                // create-new row lies past its end.
                                                Integer id = tags.get(pos).getId();
                                                new RenameTagTask(app).execute(id.toString(), text);
                                            }

                                            @Override
                                            public void onConfirm(int pos) {
                                                // The position maps straight to tags because
                                                // buildItems keeps tag order.
                                                final Integer id = tags.get(pos).getId();
                                                new RemoveTagTask(app).execute(id.toString());
                                                // Decremented as soon as the task starts, without
                                                // waiting for it to finish; 3 tags become a summary
                                                // of 2.
                                                count--;
                                                updateSummary();
                                            }

                                            @Override
                                            public void onItemChosen(int which) {
                                            }

                                            @Override
                                            public void onTextEntered(String text) {
                                                new AddTagTask(app).execute(text);
                                                // Incremented right away as well, so the summary
                                                // updates before the add task completes.
                                                count++;
                                                updateSummary();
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
        }).execute();
    }

    private void updateSummary() {
        // A count of 0 or less shows the disabled text.
        if (count > 0) {
            preference.setSummary(app.getString(R.string.summaryCountOfEncourages, count));
        } else {
            preference.setSummary(app.getString(R.string.disabled));
        }
    }

    /**
     * Keeps entry order so row i is entries.get(i), then appends the create-new label last; 2 tags
     * give 3 rows.
     */
    private List<String> buildItems(List<IdLabel> entries) {
        List<String> items = new ArrayList<>(entries.size());
        for (IdLabel e : entries) {
            items.add(e.getLabel());
        }
        items.add(app.getString(R.string.createNew));
        return items;
    }

}
