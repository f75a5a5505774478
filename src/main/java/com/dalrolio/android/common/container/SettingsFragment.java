package com.dalrolio.android.common.container;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;

import java.util.Map;

public class SettingsFragment extends PreferenceFragmentCompat implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Must be set before the fragment is created. It is saved under "preferenceXMLR" so it
     * survives recreation.
     */
    private int preferenceXmlRes;

    public void setPreferenceXmlRes(int res) {
        this.preferenceXmlRes = res;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The saved value overrides any value set through setPreferenceXmlRes.
        if (savedInstanceState != null) {
            // restore res
            preferenceXmlRes = savedInstanceState
                    .getInt("preferenceXMLR");
        }

        addPreferencesFromResource(preferenceXmlRes);
        PreferenceManager.setDefaultValues(getActivity(), preferenceXmlRes, false);

        syncAutoSummaries();
    }

    private void syncAutoSummaries() {
        // get all the prefs
        Map<String, ?> prefsMap = getPreferenceScreen()
                .getSharedPreferences()
                .getAll();

        // sync summaries
        for (Map.Entry<String, ?> entry : prefsMap.entrySet()) {
            // check if preference is an auto-summary or not
            String key = entry.getKey();
            // Only keys with this prefix have their summaries mirrored. The prefix must match the
            // one in onSharedPreferenceChanged.
            if (key.startsWith("AUTO_SUM_")) {
                // update summary
                String value = entry.getValue().toString();
                updatePreferenceSummary(key, value);
            }
        }
    }

    private void updatePreferenceSummary(String key, String value) {
        Preference p = findPreference(key);
        if (p != null) {
            if (p instanceof ListPreference) {
                ListPreference lp = (ListPreference) p;
                // The stored value is looked up among the entry values, and the summary shows the
                // matching entry. A value with no entry leaves the summary as it is.
                int ind = lp.findIndexOfValue(value);
                if (ind >= 0) {
                    p.setSummary(lp.getEntries()[ind]);
                }
            } else if (p instanceof SwitchPreferenceCompat) {
                SwitchPreferenceCompat sp = (SwitchPreferenceCompat) p;
                sp.setChecked(Boolean.valueOf(value));
            } else {
                p.setSummary(value);
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(
            SharedPreferences sharedPreferences, String key) {

        // Keeps summaries current while the screen is open. syncAutoSummaries covers the values
        // present at creation.
        if (key.startsWith("AUTO_SUM_")) {
            Object val = sharedPreferences.getAll().get(key);
            if (val != null) {
                updatePreferenceSummary(key, val.toString());
            }
        }
    }

    @Override
    public void onPause() {
        // Removal here is paired with registration in onResume(). Keep the two together so the fragment
        // is never left registered.
        super.onPause();

        // unregister preference change listeners
        getPreferenceScreen()
                .getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(
                        this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // register preference change listeners
        getPreferenceScreen()
                .getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // The key must match the one read back during creation.
        outState.putInt("preferenceXMLR",
                preferenceXmlRes);

        super.onSaveInstanceState(outState);
    }

}
