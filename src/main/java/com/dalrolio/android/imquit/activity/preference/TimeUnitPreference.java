/*
 * Binds a settings Preference to a single-choice dialog of DisplayTimeUnit values. The summary
 * shows the stored unit's label, and a click lists every unit's label with the stored unit
 * preselected. A choice runs SaveSettingsTask with that unit, and only its result callback writes
 * the unit to Prefs and hands it to the hosting activity through SettingsCallback. dismiss closes
 * the dialog if one has been opened.
 */
package com.dalrolio.android.imquit.activity.preference;

import android.app.Activity;
import android.support.v7.preference.Preference;

import com.dalrolio.android.common.container.StorageApplication;
import com.dalrolio.android.common.dialog.SingleChoiceDialog;
import com.dalrolio.android.common.dialog.listener.ItemListener;
import com.dalrolio.android.common.task.ResultCallback;
import com.dalrolio.android.imquit.R;
import com.dalrolio.android.imquit.addiction.DisplayTimeUnit;
import com.dalrolio.android.imquit.addiction.Prefs;
import com.dalrolio.android.imquit.task.SaveSettingsTask;

import java.util.ArrayList;
import java.util.List;

public class TimeUnitPreference {
    private final Activity activity;
    private final Preference preference;
    private final SettingsCallback listener;
    private final StorageApplication app;

    /**
     * Null until the first click; each click builds a new dialog here, so dismiss reaches only the
     * most recent one.
     */
    private SingleChoiceDialog timeUnitDialog;

    public TimeUnitPreference(Activity activity, Preference preference) {
        this.activity = activity;
        this.preference = preference;
        // The cast throws ClassCastException at construction if the activity does not implement
        // SettingsCallback.
        this.listener = (SettingsCallback) activity;
        this.app = (StorageApplication) activity.getApplication();
        bindPreference();
    }

    void dismiss() {
        if (timeUnitDialog != null) {
            timeUnitDialog.dismiss();
        }
    }

    private void bindPreference() {
        // The summary is set once, from the unit stored at bind time.
        preference.setSummary(app.getString(Prefs.getTimeUnit(app).getSingularLabelRes()));

        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                List<String> items = new ArrayList<>();
                // Labels are added in enum declaration order, so a row position equals the unit's
                // ordinal: the ordinal preselects a row below, and the chosen row maps back
                // through values()[selected].
                for (DisplayTimeUnit unit : DisplayTimeUnit.values()) {
                    items.add(app.getString(unit.getSingularLabelRes()));
                }
                timeUnitDialog = new SingleChoiceDialog(activity, app.getString(R.string.prefTitleTimeUnit), items, Prefs.getTimeUnit(app).ordinal(), new ItemListener() {
                    @Override
                    public void onItemChosen(final int selected) {
                        // For example, picking row 1 yields values()[1], the second declared unit.
                        final DisplayTimeUnit unit = DisplayTimeUnit.values()[selected];
                        // The new unit is stored and applied only after the task has finished
                        new SaveSettingsTask(app, new ResultCallback<Void>() {
                            @Override
                            public void onResult(Void result) {
                                Prefs.setTimeUnit(app, unit);
                                listener.setTimeUnit(unit);
                            }
                        }).execute(unit);
                    }
                });
                timeUnitDialog.show();
                // Returning true marks the click as handled.
                return true;
            }
        });
    }
}
