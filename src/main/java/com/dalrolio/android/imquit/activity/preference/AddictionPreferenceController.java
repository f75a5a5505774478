/*
 * Binds the addiction preference row to the shared addiction list dialog. The summary starts as
 * the saved addiction's name, loaded in the background. A click opens the list, and choosing an
 * addiction saves it, updates the summary and tells the hosting activity to recount records and
 * relabel the time unit.
 */
package com.dalrolio.android.imquit.activity.preference;

import android.app.Activity;
import android.support.v7.preference.Preference;

import com.dalrolio.android.common.task.ResultCallback;
import com.dalrolio.android.imquit.addiction.DisplayTimeUnit;
import com.dalrolio.android.imquit.addiction.Prefs;
import com.dalrolio.android.imquit.model.Addiction;
import com.dalrolio.android.imquit.dialog.AddictionListController;
import com.dalrolio.android.imquit.task.LoadRecordTask;

public class AddictionPreferenceController extends AddictionListController {

    private final Preference preference;
    private final SettingsCallback callbacks;

    public AddictionPreferenceController(Activity activity, Preference preference) {
        super(activity);
        this.preference = preference;
        // The activity must implement SettingsCallback; any other activity fails here with
        // ClassCastException.
        this.callbacks = (SettingsCallback) activity;
        fetchSummary(Prefs.getAddictionId(app));
        this.preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                loadAddictions();
                return true;
            }
        });
    }

    @Override
    protected void saveAddiction(Addiction addiction) {
        super.saveAddiction(addiction);
        preference.setSummary(addiction.getName());
        callbacks.refreshClearCount();
        // The label comes from the addiction's stored time-unit value mapped through
        // DisplayTimeUnit.fromDbValue.
        callbacks.setTimeUnit(DisplayTimeUnit.fromDbValue(addiction.getTimeUnit()));
    }

    private void fetchSummary(String addictionId) {
        new LoadRecordTask(app, new ResultCallback<Addiction>() {
            @Override
            public void onResult(Addiction result) {
                // A null record leaves the summary as it already was.
                if (result != null) {
                    preference.setSummary(result.getName());
                }
            }
        }).execute(addictionId);
    }

}
