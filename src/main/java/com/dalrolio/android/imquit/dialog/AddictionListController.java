/*
 * Loads the addiction records in a background task and lists their names in a CategoryItemDialog,
 * with an extra "create new" row at the end. The dialog's add, rename, delete and choose events
 * are routed to insert, update and delete tasks. Adding, renaming, choosing and deleting the
 * current record all end in saveAddiction, which hands a record to AddictionSync. selectedIndex is
 * set as a side effect of toNames while the list is built and is read later by deleteAt. The
 * record and name lists from one load are captured by every callback of that dialog.
 */
package com.dalrolio.android.imquit.dialog;

import android.app.Activity;

import com.dalrolio.android.common.AppInfo;
import com.dalrolio.android.common.container.StorageApplication;
import com.dalrolio.android.common.task.ResultCallback;
import com.dalrolio.android.common.view.list.ListItem;
import com.dalrolio.android.imquit.R;
import com.dalrolio.android.imquit.addiction.AddictionSync;
import com.dalrolio.android.imquit.addiction.AddictionType;
import com.dalrolio.android.imquit.addiction.Prefs;
import com.dalrolio.android.imquit.model.Addiction;
import com.dalrolio.android.imquit.task.DeleteRecordTask;
import com.dalrolio.android.imquit.task.InsertRecordTask;
import com.dalrolio.android.imquit.task.LoadRecordListTask;
import com.dalrolio.android.imquit.task.UpdateRecordTask;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AddictionListController {
    protected final StorageApplication app;
    private final Activity activity;

    private CategoryItemDialog dialog;
    /**
     * Row of the current addiction in the loaded list. It keeps its previous value (0 at first)
     * when no record matches the stored id.
     */
    private int selectedIndex;

    public AddictionListController(Activity activity) {
        this.activity = activity;
        this.app = (StorageApplication) activity.getApplication();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void loadAddictions() {
        // The boolean passed to execute is handed to LoadRecordListTask, and the dialog is built
        // only once its result arrives.
        new LoadRecordListTask(app, new ResultCallback<List<Addiction>>() {
            @Override
            public void onResult(final List<Addiction> addictions) {
                // names has one more entry than addictions, namely the trailing "create new" row.
                final List<String> names = toNames(addictions);
                // The last two rows are read-only
                Set<Integer> positions = new HashSet<>(2);
                // With 3 records, names has 4 entries and the set is {3, 2}: the create-new row
                // and the last record. With 0 records it is {0, -1}.
                positions.add(names.size() - 1);
                positions.add(names.size() - 2);

                final List<String> categories = buildCategoryNames();
                // 20 is the maximum name length passed on to the text input.
                dialog = new CategoryItemDialog(activity, app.getString(R.string.diagTitleAddiction),
                        app.getString(R.string.btnEdit), app.getString(R.string.btnDelete), names,
                        selectedIndex, positions, app.getString(R.string.errorReadOnly),
                        R.drawable.ic_info, app.getString(R.string.diagTitleAreYouSure),
                        app.getString(R.string.addictionWillBeDeleted),
                        app.getString(R.string.diagTitleSelectCategory),
                        app.getString(R.string.diagTitleAddictionName), 20, buildIconItems(),
                        R.layout.row_category, R.id.imgRowCategoryIcon, R.id.txtRowCategoryTitle,
                        R.id.txtRowCategoryDescription, new CategoryItemDialog.CategoryItemListener() {
                    @Override
                    public void onAdd(final int categoryIndex, final String name) {
                        addAddiction(categoryIndex, name, names, categories);
                    }

                    @Override
                    public void onRename(final int position, final int categoryIndex, final String name) {
                        renameAddiction(position, categoryIndex, name, addictions, names, categories);
                    }

                    @Override
                    public void onConfirm(int position) {
                        deleteAt(position, addictions);
                    }

                    @Override
                    public void onItemChosen(final int position) {
                        selectAt(position, addictions);
                    }
                });
                dialog.show();
            }
        }).execute(true);
    }

    private void selectAt(int selected, List<Addiction> addictions) {
        // The position indexes addictions directly, so a list row and a record share the same
        // index.
        Addiction addiction = addictions.get(selected);
        saveAddiction(addiction);
    }

    private void deleteAt(int position, List<Addiction> addictions) {
        Integer id = addictions.get(position).getId();
        // The delete task has no callback, so the loaded lists are not changed by it.
        new DeleteRecordTask(app).execute(id.toString());
        // If the deleted record was the current one, the last record of the list as loaded becomes
        // current. That record sits at one of the read-only rows.
        if (position == selectedIndex) {
            saveAddiction(addictions.get(addictions.size() - 1));
        }
    }

    private void renameAddiction(int position, final int categoryIndex, final String name,
                                 List<Addiction> addictions, List<String> names, final List<String> categories) {
        final Addiction addiction = addictions.get(position);
        // A clash is reported only when the new name differs from the record's own name. Keeping
        // the name while picking another category therefore still updates the record.
        if (AppInfo.contains(names, name) && !addiction.getName().equals(name)) {
            DialogUtils.showNameConflict(activity);
        } else {
            final String id = addiction.getId().toString();
            // The in-memory name and the sync wait for the update task's result.
            new UpdateRecordTask(app, new ResultCallback<Void>() {
                @Override
                public void onResult(Void result) {
                    addiction.setName(name);
                    saveAddiction(addiction);
                }
            }).execute(id, categories.get(categoryIndex), name);
            // The stored name in Prefs is replaced right away, before the update task reports
            // back.
            Prefs.replaceAddictionName(app, id, name);
        }
    }

    private void addAddiction(final int categoryIndex, final String name, final List<String> names, final List<String> categories) {
        // Any entry in names clashes here, including the "create new" label, since names holds it.
        if (AppInfo.contains(names, name)) {
            DialogUtils.showNameConflict(activity);
        } else {
            new InsertRecordTask(app, new ResultCallback<Addiction>() {
                @Override
                public void onResult(Addiction result) {
                    // The record returned by the insert task becomes the current one.
                    saveAddiction(result);
                }
            }).execute(categories.get(categoryIndex), name);
        }
    }

    protected void saveAddiction(Addiction addiction) {
        AddictionSync.syncRecord(app, addiction);
    }

    private List<String> toNames(List<Addiction> addictions) {
        List<String> names = new ArrayList<String>(addictions.size());
        // Ids are compared by value with Integer.equals, so the match also works for ids outside
        // the small boxed-Integer cache.
        Integer currentId = Integer.valueOf(Prefs.getAddictionId(app));
        for (int i = 0; i < addictions.size(); i++) {
            Addiction addiction = addictions.get(i);
            names.add(addiction.getName());
            if (addiction.getId().equals(currentId)) {
                selectedIndex = i;
            }
        }
        names.add(app.getString(R.string.createNew));
        return names;
    }

    /**
     * Rows for the category picker: each type's label and icon, with no description.
     */
    private List<ListItem> buildIconItems() {
        AddictionType[] types = AddictionType.values();
        List<ListItem> items = new ArrayList<ListItem>(types.length);
        for (AddictionType type : types) {
            items.add(new ListItem(app.getString(type.getLabelRes()), null, type.getIconRes()));
        }
        return items;
    }

    /**
     * Keys are in the same enum order as buildIconItems, so a picker row index maps straight to
     * its key.
     */
    private List<String> buildCategoryNames() {
        AddictionType[] types = AddictionType.values();
        List<String> items = new ArrayList<>(types.length);
        for (AddictionType type : types) {
            items.add(type.getKey());
        }
        return items;
    }
}
