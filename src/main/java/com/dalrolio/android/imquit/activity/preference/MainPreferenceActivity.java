/*
 * Hosts the settings screen. onCreate adds a SettingsFragment built from the main preference XML
 * once, reusing it by tag after recreation. onStart reads the fragment's preference screen, builds
 * the controllers for addiction, time unit, encouragements and reasons, and wires the cloud,
 * identifier, clear-data, theme and cost rows. The activity acts as SettingsCallback so the
 * addiction controller can refresh the clear-data count and the time unit summary. A
 * shared-preferences listener, active between onStart and onStop, refreshes the identifier or
 * starts update tasks when some keys change, and onStop also dismisses any controller dialogs.
 */
package com.dalrolio.android.imquit.activity.preference;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceScreen;
import android.text.TextUtils;

import com.dalrolio.android.common.container.SettingsFragment;
import com.dalrolio.android.common.container.StorageApplication;
import com.dalrolio.android.common.task.ResultCallback;
import com.dalrolio.android.imquit.R;
import com.dalrolio.android.imquit.activity.ThemeDialogActivity;
import com.dalrolio.android.imquit.addiction.DisplayTimeUnit;
import com.dalrolio.android.imquit.addiction.Prefs;
import com.dalrolio.android.imquit.dialog.DialogUtils;
import com.dalrolio.android.imquit.fragment.dialog.IdentifierDialogFragment;
import com.dalrolio.android.imquit.sync.DataSync;
import com.dalrolio.android.imquit.task.UpdateIdentifierFlagTask;
import com.dalrolio.android.imquit.task.UpdateIdentifierTask;
import com.dalrolio.android.imquit.tasks.ClearAllTask;
import com.dalrolio.android.imquit.tasks.CountRecordsTask;

public class MainPreferenceActivity extends AppCompatActivity implements SettingsCallback {

	private StorageApplication app;
	/**
	 * Looked up by the tag "settingsFragment" so a recreated activity reuses the restored fragment
	 * instead of adding a second one.
	 */
	private SettingsFragment fragment;

	private AddictionPreferenceController addictionController;
	private TimeUnitPreference timeUnitController;
	private EncouragePreferenceController encourageController;
	private ReasonPreferenceController reasonController;

	/**
	 * The same instance must be passed to unregister in onStop; the field also keeps it reachable,
	 * since the preference store holds listeners weakly.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener prefListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preference);

		prefListener = new PreferenceChangeListener();
		initFragment();
	}

	private void initFragment() {
		fragment = (SettingsFragment) getSupportFragmentManager().findFragmentByTag("settingsFragment");
		if (fragment == null) {
			fragment = new SettingsFragment();
			fragment.setPreferenceXmlRes(R.xml.preference_main);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.layoutPreference, fragment, "settingsFragment")
					.commit();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// app is assigned in onStart, so every listener below that reads it runs after this point.
		app = (StorageApplication) getApplication();

		PreferenceManager.getDefaultSharedPreferences(this)
				.registerOnSharedPreferenceChangeListener(prefListener);

		PreferenceScreen screen = fragment.getPreferenceScreen();
		// Controllers are created anew on every onStart, replacing those of the previous start.
		addictionController = new AddictionPreferenceController(this, screen.findPreference("addictionManagement"));
		timeUnitController = new TimeUnitPreference(this, screen.findPreference("timeUnit"));
		encourageController = new EncouragePreferenceController(this, screen.findPreference("encourage"));
		reasonController = new ReasonPreferenceController(this, screen.findPreference("reason"));
		setupCloudService(screen);
		setupIdentifier();

		setupClearData();
		setupTheme();

		setupCost();
	}

	private void setupCloudService(PreferenceScreen screen) {
		screen.findPreference("AUTO_SUM_cloudService")
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference, Object newValue) {
						// Only turning the cloud service off shows a notice; returning true lets
						// every change be saved.
						if (Boolean.FALSE.equals(newValue)) {
							DialogUtils.showMessage(MainPreferenceActivity.this, R.string.diagTitleCloudDisabled,
									R.string.diagContentCloudDisabled
							);
						}
						return true;
					}
				});
	}

	@Override
	public void setTimeUnit(DisplayTimeUnit unit) {
		// The summary uses the unit's singular label resource.
		fragment.getPreferenceScreen().findPreference("timeUnit").setSummary(getString(unit.getSingularLabelRes()));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the one setupTheme uses to launch the theme chooser, and only an OK
		// result refreshes the summary.
		if (resultCode == RESULT_OK && requestCode == 1) {
			// change theme
			refreshThemeSummary();
		}
	}

	private void setupCost() {
		fragment.getPreferenceScreen().findPreference("AUTO_SUM_cost")
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						// The current cost prefills the input, and the callback stores whatever
						// value the dialog returns.
						DialogUtils.showFloatInput(MainPreferenceActivity.this,
								getString(R.string.prefTitleCost),
								Prefs.getCost(app), new DialogUtils.ValueCallback<Float>() {
									@Override
									public void onResult(Float result) {
										Prefs.setCost(app, result);
									}
								}
						);
						return true;
					}
				});
	}

	private void setupIdentifier() {
		Preference pref = fragment.getPreferenceScreen().findPreference("identifier");
		pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				IdentifierDialogFragment dialog = new IdentifierDialogFragment();
				dialog.show(getSupportFragmentManager(), new com.dalrolio.android.common.container.ResultCallback<String>() {
					@Override
					public void onResult(int resultCode, String result) {
						// Only the positive button refreshes the summary; any other result code
						// leaves it as it was.
						if (resultCode == DialogInterface.BUTTON_POSITIVE) {
							refreshIdentifier();
						}
					}
				});
				return true;
			}
		});

		// set value
		refreshIdentifier();
	}

	/**
	 * Shows the identifier if the cloud service is on, otherwise clears and disables it.
	 */
	private void refreshIdentifier() {
		Preference pref = fragment.getPreferenceScreen().findPreference("identifier");
		if (Prefs.isCloudService(app)) {
			pref.setEnabled(true);
			String identifier = Prefs.getAccountUserIdentifier(app);
			if (TextUtils.isEmpty(identifier)) {
				// no identifier, must sync
				DataSync.checkAndSync(app, this);
			} else {
				setIdentifier(identifier);
			}
		} else {
			// While the cloud service is off, the row shows a blank summary and cannot be clicked.
			setIdentifier("");
			pref.setEnabled(false);
		}
	}

	private void setIdentifier(String identifier) {
		fragment.getPreferenceScreen().findPreference("identifier").setSummary(identifier);
	}

	private void setupTheme() {
		Preference pref = fragment.getPreferenceScreen().findPreference("theme");
		refreshThemeSummary();
		pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent intent = new Intent(app, ThemeDialogActivity.class);
				startActivityForResult(intent, 1);
				return true;
			}
		});
	}

	private void refreshThemeSummary() {
		Preference pref = fragment.getPreferenceScreen().findPreference("theme");
		// Only "white" shows Light; any other stored theme, including an unknown value, shows
		// Dark.
		switch (Prefs.getGaugeTheme(getApplication())) {
			case "white":
				pref.setSummary("Light");
				break;
			default:
				pref.setSummary("Dark");
		}
	}

	private void setupClearData() {
		final Preference clearData = fragment.getPreferenceScreen().findPreference("clearAddictionData");
		clearData.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				AlertDialog.Builder preferenceBuilder = new AlertDialog.Builder(MainPreferenceActivity.this);
				preferenceBuilder
						.setIcon(R.drawable.ic_info)
						.setTitle(app.getString(R.string.diagTitleAreYouSure))
						.setMessage(app.getString(R.string.addictionDataWillBeDeleted))
						.setPositiveButton(R.string.yes, new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(android.content.DialogInterface dialog, int which) {
								// After the clear finishes, the row shows the same no-history
								// state that refreshClearCount shows for zero records.
								new ClearAllTask(app, new ResultCallback<Void>() {
									@Override
									public void onResult(Void result) {
										clearData.setSummary(getString(R.string.summaryNoHistory));
										clearData.setEnabled(false);
									}
								}).execute();
							}
						})
						.setNegativeButton(android.R.string.cancel, null)
						.show();
				return true;
			}
		});
		// The initial summary and enabled state come from a background count.
		refreshClearCount();
	}

	@Override
	public void refreshClearCount() {
		final Preference clearData = fragment.getPreferenceScreen().findPreference("clearAddictionData");
		new CountRecordsTask(app, new ResultCallback<Integer>() {
			@Override
			public void onResult(Integer result) {
				// A count of 0 disables the row so there is nothing to clear; a positive count
				// puts the number in the summary.
				if (result > 0) {
					clearData.setSummary(getString(R.string.summaryCountOfHistory, result));
				} else {
					clearData.setSummary(getString(R.string.summaryNoHistory));
				}
				clearData.setEnabled(result > 0);
			}
		}).execute();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Unregisters the same instance that was registered in onStart.
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(prefListener);
		// onStop only follows onStart, so the controllers built there are non-null here.
		addictionController.dismiss();
		timeUnitController.dismiss();
		encourageController.dismiss();
		reasonController.dismiss();
	}

	private class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			switch (key) {
				case "AUTO_SUM_cloudService":
				case "accountUserIdentifier":
					// Toggling the cloud service or a new stored identifier re-runs the identifier
					// refresh, which may start a sync.
					MainPreferenceActivity.this.refreshIdentifier();
					break;
				case "AUTO_SUM_cost":
					// A cost change starts UpdateIdentifierTask and an amount change starts
					// UpdateIdentifierFlagTask; other keys are ignored.
					new UpdateIdentifierTask(app).execute();
					break;
				case "AUTO_SUM_recordAmount":
					new UpdateIdentifierFlagTask(app).execute();
					break;
			}
		}

	}

}
