/*
 * Shows hold-time statistics for the current addiction as minimum, average and maximum counts,
 * with an optional prediction, a live gauge and a chart of recent stats, and lets the user log a
 * new record with a reason, date, time and optional amount. Each onResume builds a fresh GaugeView
 * and calls loadHoldTimeData, whose LoadStatsTask result goes to the screen either directly or
 * after a server request for prediction thetas. Every display path ends in refreshGaugeScale and
 * loadChart. Logging runs through chained callbacks: reason dialog, date-time picker, optional
 * amount, save task, then refreshAfterSave. A dialog fragment whose show() returns false is kept
 * in a field and retried in onResumeFragments.
 */
package com.dalrolio.android.imquit.activity.main;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.core.type.TypeReference;
import com.dalrolio.android.common.AppInfo;
import com.dalrolio.android.common.container.ResultDialogFragment;
import com.dalrolio.android.common.net.JacksonRequest;
import com.dalrolio.android.common.task.ResultCallback;
import com.dalrolio.android.common.dialog.TextInputDialog;
import com.dalrolio.android.imquit.R;
import com.dalrolio.android.imquit.activity.BaseActivity;
import com.dalrolio.android.imquit.activity.HistoryActivity;
import com.dalrolio.android.imquit.activity.SetupWizardActivity;
import com.dalrolio.android.imquit.activity.main.gauge.HoldTimeGauge;
import com.dalrolio.android.imquit.activity.preference.MainPreferenceActivity;
import com.dalrolio.android.imquit.addiction.AddictionSync;
import com.dalrolio.android.imquit.addiction.GuestUploads;
import com.dalrolio.android.imquit.addiction.Predication;
import com.dalrolio.android.imquit.addiction.Prefs;
import com.dalrolio.android.imquit.addiction.RatingDialog;
import com.dalrolio.android.imquit.addiction.TimeFormat;
import com.dalrolio.android.imquit.model.IdLabel;
import com.dalrolio.android.imquit.model.Series;
import com.dalrolio.android.imquit.model.Stats;
import com.dalrolio.android.imquit.model.StoredEntry;
import com.dalrolio.android.imquit.dialog.DialogUtils;
import com.dalrolio.android.imquit.fragment.chart.BaseChart;
import com.dalrolio.android.imquit.fragment.dialog.BreakRecordDialogFragment;
import com.dalrolio.android.imquit.fragment.dialog.EncourageDialogFragment;
import com.dalrolio.android.imquit.fragment.dialog.WhatsNewDialogFragment;
import com.dalrolio.android.imquit.fragment.historylist.DateTimeCallback;
import com.dalrolio.android.imquit.fragment.historylist.HistoryReasonController;
import com.dalrolio.android.imquit.sync.DataSync;
import com.dalrolio.android.imquit.sync.IdentifierManager;
import com.dalrolio.android.imquit.calendar.loader.RecentStatsLoader;
import com.dalrolio.android.imquit.task.local.LoadEntriesTask;
import com.dalrolio.android.imquit.tasks.LoadLabelTask;
import com.dalrolio.android.imquit.tasks.LoadStatsTask;
import com.dalrolio.android.imquit.tasks.UpdateRecordByKeyTask;
import com.dalrolio.android.imquit.tasks.UpdateRecordTask;
import com.dalrolio.android.imquit.summary.SummaryTask;
import com.dalrolio.android.imquit.tag.task.GetTagTask;
import com.dalrolio.android.imquit.view.gauge.GaugeView;
import com.dalrolio.web.imquit.dto.json.response.data.GetHoldTimeLRThetasResponse;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class MainActivity extends BaseActivity {

	// MainActivity layout components
	private RelativeLayout chartPanel;

	/**
	 * Its label comes from Prefs.getFailedButtonLabel and is set again on every onResume.
	 */
	private Button idButton;
	private Button showHistoryButton;

	private TextView minText;
	private TextView avgText;
	private TextView maxText;

	/**
	 * Shown only when displayGauges is called with hasPrediction true; otherwise it and
	 * predicationLabel are set to GONE.
	 */
	private TextView predicationText;

	private TextView predicationLabel;

	private TextView minLabel;

	private TextView avgLabel;

	private TextView maxLabel;

	/**
	 * Created anew by each refreshGaugeScale for the current gaugeView; the old one is stopped
	 * first, and onPause stops and clears it, so at most one updater drives the gauge.
	 */
	private HoldTimeGauge scaleUpdater;

	// Store and remove gaugeView when enter and leave program in background
	private GaugeView gaugeView;

	// Parent layout used to add or remove GaugeView
	private ViewGroup gaugePanel;

	/**
	 * Its dialog state integer is saved under "askForRateQuestionState" in onSaveInstanceState and
	 * read back in initRateQuestion.
	 */
	private RatingDialog rateQuestionHelper;

	/**
	 * Run when a break-record dialog is dismissed; it is attached both to new fragments and to a
	 * fragment found by tag after recreation.
	 */
	private ResultDialogFragment.DismissListener breakRecordCallback;

	/**
	 * Restore this fragment in case recreate when back to MainActivity
	 */
	private EncourageDialogFragment encourageFragment;
	/**
	 * Non-null only while a show attempt has returned false; onResumeFragments retries it and
	 * clears it once show succeeds.
	 */
	private BreakRecordDialogFragment breakRecordFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Runs before any stats are loaded, so a launch from a widget has handled that widget's
		// addiction id before onResume calls loadHoldTimeData.
		selectWidgetAddiction();
		bindViews();
		initRateQuestion(savedInstanceState);
		// The listener is built after rateQuestionHelper is set, because a dismiss may call it.
		setupBreakRecordCallback(savedInstanceState != null);
		setPreferenceListener(new PreferenceListener());
		// Counted on every onCreate, including recreation; the rate prompt needs a count above 9.
		Prefs.incrementRunTimes(app);
	}

	@Override
	protected void onStart() {
		super.onStart();
		checkAppVersion();
	}

	/**
	 * The version code is stored before any dialog appears, so the first-run wizard or What's New
	 * shows once per upgrade even though onStart runs on every return. Example: stored 12,
	 * installed 13 stores 13 and shows What's New; the next onStart compares 13 with 13 and does
	 * nothing. A stored value of -1 takes the first-run path, which fetches an identifier and
	 * opens the setup wizard.
	 */
	private void checkAppVersion() {
		int previousVersionCode = Prefs.getAppVersionCode(app);
		int newVersionCode = AppInfo.getVersionCode(app);
		if (newVersionCode > previousVersionCode) {
			Prefs.setAppVersionCode(app, newVersionCode);
			if (previousVersionCode == -1) {
				IdentifierManager.fetchNewIdentifier(app);
				startActivity(new Intent(app, SetupWizardActivity.class));
			} else {
				new WhatsNewDialogFragment().show(getSupportFragmentManager());
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The gauge is added before the data load because refreshGaugeScale skips all gauge work
		// while gaugeView is null.
		DataSync.checkAndSync(app, this);
		addGaugeView();

		updateIdText();
		loadHoldTimeData();
	}

	private void initRateQuestion(Bundle savedInstanceState) {
		// After recreation the saved dialog state is restored and any pending rate dialog is shown
		// again; a fresh start uses state 0.
		if (savedInstanceState != null) {
			rateQuestionHelper = new RatingDialog(this,
					savedInstanceState.getInt("askForRateQuestionState"));
			rateQuestionHelper.showPendingDialog();
		} else {
			rateQuestionHelper = new RatingDialog(this, 0);
		}
	}

	private void setupBreakRecordCallback(boolean fromState) {
		breakRecordCallback = new ResultDialogFragment.DismissListener() {
			@Override
			public void onDismiss() {
				// The rate prompt appears only when asking is enabled and the run count is at
				// least 10; otherwise the encourage dialog is shown.
				if (Prefs.isAskForRate(app) && Prefs.getRunTimes(app) > 9) {
					rateQuestionHelper.showHelpfulPrompt();
				} else {
					showEncourageDialog();
				}
			}
		};
		// A fragment restored by the FragmentManager is found by the tag
		// "BreakRecordDialogFragment", and the new callback is attached to it.
		if (fromState) {
			BreakRecordDialogFragment breakRecord = (BreakRecordDialogFragment) getSupportFragmentManager()
					.findFragmentByTag("BreakRecordDialogFragment");
			if (breakRecord != null) {
				breakRecord.setDismissListener(breakRecordCallback);
			}
		}
	}

	private void selectWidgetAddiction() {
		// Falls back to INVALID_APPWIDGET_ID when the intent has no widget extra, so a normal
		// launch skips the sync.
		int widgetId = getIntent().getIntExtra(
				AppWidgetManager.EXTRA_APPWIDGET_ID,
				AppWidgetManager.INVALID_APPWIDGET_ID);
		if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
			String addictionId = Prefs.getAddictionIdFor(app, widgetId);
			AddictionSync.syncAddictionById(app, addictionId);
		}
	}

	private void bindViews() {
		// Every view field that later methods use is filled here, so the call must come right
		// after setContentView and before anything that reads these fields.
		gaugePanel = (ViewGroup) findViewById(R.id.gaugePanel);
		chartPanel = (RelativeLayout) findViewById(R.id.chartPanel);

		idButton = (Button) findViewById(R.id.btnMainIDid);
		showHistoryButton = (Button) findViewById(R.id.btnMainShowHistory);

		minText = (TextView) findViewById(R.id.min);
		avgText = (TextView) findViewById(R.id.avg);
		maxText = (TextView) findViewById(R.id.max);
		predicationText = (TextView) findViewById(R.id.predication);

		predicationLabel = (TextView) findViewById(R.id.predicationLabel);
		minLabel = (TextView) findViewById(R.id.minLabel);
		avgLabel = (TextView) findViewById(R.id.avgLabel);
		maxLabel = (TextView) findViewById(R.id.maxLabel);
	}

	/**
	 * The "black" theme gives values and buttons light grey text with blue labels; any other theme
	 * value makes every text dark grey. It uses the fields from bindViews, so those must be set
	 * already.
	 */
	@Override
	protected void applyTheme() {
		super.applyTheme();
		Resources res = getResources();
		int uiWhite = res.getColor(R.color.Grey_P200);
		int uiBlack = res.getColor(R.color.Grey_P800);
		int blueColor = res.getColor(R.color.Blue_P300);
		switch (theme) {
		case "black":
			predicationText.setTextColor(uiWhite);
			predicationLabel.setTextColor(blueColor);

			minText.setTextColor(uiWhite);
			minLabel.setTextColor(blueColor);

			avgText.setTextColor(uiWhite);
			avgLabel.setTextColor(blueColor);

			maxText.setTextColor(uiWhite);
			maxLabel.setTextColor(blueColor);

			idButton.setTextColor(uiWhite);

			showHistoryButton.setTextColor(uiWhite);
			break;

		default:
			predicationText.setTextColor(uiBlack);
			predicationLabel.setTextColor(uiBlack);

			minText.setTextColor(uiBlack);
			minLabel.setTextColor(uiBlack);

			avgText.setTextColor(uiBlack);
			avgLabel.setTextColor(uiBlack);

			maxText.setTextColor(uiBlack);
			maxLabel.setTextColor(uiBlack);

			idButton.setTextColor(uiBlack);

			showHistoryButton.setTextColor(uiBlack);
			break;
		}
	}

	@Override
	protected void onPause() {
		// The view is stopped and removed, then the field is cleared; onResume then builds a new
		// gauge instead of reusing this one.
		super.onPause();
		if (gaugeView != null) {
			gaugeView.stop();
			// Must come before the field is nulled, because removeGaugeView removes nothing when
			// gaugeView is null.
			removeGaugeView();
			gaugeView = null;
		}
		if (scaleUpdater != null) {
			scaleUpdater.stop();
			scaleUpdater = null;
		}
	}

	private void updateIdText() {
		idButton.setText(Prefs.getFailedButtonLabel(app));
	}

	/**
	 * should be call after data and Gauge have valid scalable.
	 */
	private void loadChart() {
		// A new BaseChart is built for each loaded Series and rendered into chartPanel.
		new RecentStatsLoader(app, new ResultCallback<Series>() {
			@Override
			public void onResult(Series series) {
				new BaseChart<Series>(chartPanel, app).render(series);
			}
		}).execute();
	}

	/**
	 * Package-private and final; it is called from onResume, from refreshAfterSave and when the
	 * "addictionId" preference changes.
	 */
	final void loadHoldTimeData() {
		new LoadStatsTask(app, new ResultCallback<Stats>() {

			@Override
			public void onResult(Stats stats) {
				final int count = stats.getCount();
				final long current = stats.getCurrentHoldTime();
				final long avg = stats.getAverage();
				final long min = stats.getMinimum();
				final long max = stats.getMaximum();

				// A server prediction needs both the cloud service setting and a stored user
				// identifier; without either, no prediction views are shown.
				if (Prefs.isCloudService(app)
						&& GuestUploads.hasUserIdentifier(app)) {
					// Too few records for a prediction from the server
					if (count < 15) {
						// The prediction views stay visible, but the label is built from the value
						// -1 because no percent was computed.
						showGaugesWithPrediction(avg, min, max);
						refreshGaugeScale();
						loadChart();
					} else {
						// With 15 or more records, the record count, current hold time and stats
						// are passed on so the asynchronous response can finish the display.
						fetchThetasAndShow(count, current, avg, min, max);
					}
				} else {
					showResults(avg, min, max);
				}
			}
		}).execute();
	}

	private void fetchThetasAndShow(final int count, final long current,
			final long avg, final long min, final long max) {

		// The request carries the account user identifier and parses the reply into
		// GetHoldTimeLRThetasResponse through a Jackson TypeReference.
		JacksonRequest<GetHoldTimeLRThetasResponse> thetasRequest = new JacksonRequest<GetHoldTimeLRThetasResponse>(
				"https://www.app-server.example:9648/imquit/user/getHoldTimeLRThetasV2",
				Prefs.getAccountUserIdentifier(app),
				new TypeReference<GetHoldTimeLRThetasResponse>() {
				},
				new Response.Listener<GetHoldTimeLRThetasResponse>() {
					@Override
					public void onResponse(GetHoldTimeLRThetasResponse response) {
						Map thetas = response.thetas;
						// All thetas are stored first, then the array for the current addiction is
						// picked from the same map.
						Prefs.setPredicationThetas(app, thetas);
						double[] currentThetas = Predication
								.getThetasForAddiction(app, thetas);
						// If the map has no thetas for this addiction, the screen falls back to
						// the view without a prediction.
						if (currentThetas != null) {
							// The thetas are evaluated at count + 1, the index of the next record;
							// for example, 20 records are evaluated at 21. The result is then
							// compared with the current hold time to give a percent.
							final long predictedMillis = Predication
									.evaluateThetas(currentThetas, count + 1);
							final int percent = Predication.calculatePercent(
									current, predictedMillis);
							displayGauges(avg, min, max, percent, true);
							refreshGaugeScale();
							loadChart();
						} else {
							showResults(avg, min, max);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Only an authentication failure shows the identifier dialog, but any
						// error still fills the gauges without a prediction.
						if (error instanceof AuthFailureError) {
							DialogUtils.showIdentifierIncorrect(
									MainActivity.this);
						}
						showResults(avg, min, max);
					}
				});
		// Volley sends the request in the background and calls these listeners later, which may be
		// after onPause; refreshGaugeScale checks gaugeView for null in that case.
		app.getRequestQueue().add(thetasRequest);
	}

	private void showResults(long avg, long min, long max) {
		// The order is text, then gauge, then chart, as in the other display paths.
		showGaugesWithoutPrediction(avg, min, max);
		refreshGaugeScale();
		loadChart();
	}

	private void showGaugesWithPrediction(long avg, long min, long max) {
		// Passing -1 with hasPrediction true shows the prediction views without a computed
		// percent.
		displayGauges(avg, min, max, -1, true);
	}

	private void showGaugesWithoutPrediction(long avg, long min, long max) {
		displayGauges(avg, min, max, -1, false);
	}

	/**
	 * Each duration is turned into a whole count in the user's time unit by TimeFormat. The labels
	 * join fixed English prefixes with the unit label, which is why the lint warning is
	 * suppressed.
	 */
	@SuppressLint("SetTextI18n")
	private void displayGauges(long avg, long min, long max, int prediction,
			boolean hasPrediction) {
		minText.setText(Integer.toString(TimeFormat.toUnitCount(app, min)));
		avgText.setText(Integer.toString(TimeFormat.toUnitCount(app, avg)));
		maxText.setText(Integer.toString(TimeFormat.toUnitCount(app, max)));
		String unitLabel = TimeFormat.getUnitLabel(app);
		minLabel.setText("MIN " + unitLabel);
		avgLabel.setText("AVG " + unitLabel);
		maxLabel.setText("MAX " + unitLabel);

		if (hasPrediction) {
			predicationLabel.setVisibility(View.VISIBLE);
			predicationText.setVisibility(View.VISIBLE);
			predicationText.setText(Predication.getPredicationLabel(app, prediction));
		} else {
			predicationLabel.setVisibility(View.GONE);
			predicationText.setVisibility(View.GONE);
		}
	}

	/**
	 * Update scale in gauge,
	 */
	private void refreshGaugeScale() {
		// Between onPause and the next onResume there is no gauge, so nothing is updated.
		if (gaugeView != null) {
			gaugeView.stop();
			// The bottom label repeats the current time unit so that it matches the numbers shown
			// by displayGauges.
			gaugeView.setBottomLabel(String.format("(%s %s)",
					getString(R.string.gaugeScaleIn),
					TimeFormat.getUnitLabel(app)));

			// The previous updater is stopped so that two updaters never drive the same view.
			if (scaleUpdater != null) {
				scaleUpdater.stop();
			}
			scaleUpdater = new HoldTimeGauge(gaugeView, app);

			// SummaryTask hands its result to the new updater, which then drives the gauge.
			new SummaryTask(app, scaleUpdater).execute();
		}
	}

	/**
	 * This method should use when MainActivity become visible or invisible
	 */
	private void addGaugeView() {
		// Any gauge still tracked is removed first. The new one goes in at child index 0, so it is
		// drawn beneath the panel's other children.
		removeGaugeView();
		gaugeView = new GaugeView(app);
		gaugePanel.addView(gaugeView, 0,
				new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
	}

	private void removeGaugeView() {
		if (gaugeView != null) {
			// Removes index 0, relying on addGaugeView always inserting the gauge at that
			// position.
			gaugePanel.removeViewAt(0);
		}
	}

	@Override
	protected void onStop() {
		// Both dialogs are closed when the activity stops; the rate dialog's state survives
		// through onSaveInstanceState.
		if (reasonDialog != null) {
			reasonDialog.dismiss();
		}
		rateQuestionHelper.dismissDialog();
		super.onStop();
	}

	// ***********//***********//***********// recreate related
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The key must match the one read in initRateQuestion.
		outState.putInt("askForRateQuestionState",
				rateQuestionHelper.getDialogState());
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onResumeFragments() {
		// Fragments whose show() returned false earlier are retried once fragments can be shown;
		// each field is cleared only after show succeeds.
		super.onResumeFragments();
		if (encourageFragment != null && encourageFragment.show(getSupportFragmentManager())) {
			encourageFragment = null;
		}
		if (breakRecordFragment != null && breakRecordFragment.show(getSupportFragmentManager())) {
			breakRecordFragment = null;
		}
	}

	// ***********//***********//***********// events
	public void onClickIDid(View v) {
		// The current date and time are taken at click time and used as the picker's starting
		// values on both paths.
		final Calendar calendar = Calendar.getInstance();
		new LoadEntriesTask(app, new ResultCallback<List<StoredEntry>>() {
			@Override
			public void onResult(List<StoredEntry> data) {
				final List<StoredEntry> source = data;
				// The reason list holds every stored entry's name in order, followed by the
				// "create new" item.
				final List<String> reasons = buildReasonList(data);
				reasonDialog = new TextInputDialog(MainActivity.this,
						app.getString(R.string.diagTitleReason), reasons, 0,
						app.getString(R.string.diagTitleNewOrEditReason), true,
						new TextInputDialog.TextConfirmListener() {
							@Override
							public void onTextEntered(final String name) {
								// A typed name equal to an existing reason, or to the "create new"
								// text, is rejected with a toast and nothing is saved.
								if (reasons.contains(name)) {
									Toast.makeText(
											MainActivity.this,
											app.getString(
													R.string.errorNameConflict),
											Toast.LENGTH_LONG).show();
								} else {
									// A new reason is saved by its name through
									// UpdateRecordByKeyTask after the date and time are picked.
									HistoryReasonController
											.showDateTimePicker(
													calendar.get(Calendar.YEAR),
													calendar.get(Calendar.MONTH),
													calendar.get(Calendar.DAY_OF_MONTH),
													calendar.get(Calendar.HOUR_OF_DAY),
													calendar.get(Calendar.MINUTE),
													MainActivity.this,
													new DateTimeCallback() {
														@Override
														public void onDateTimePicked(
																final String date,
																final String time) {
															// When amounts are recorded, the user picks a value
															// from 1 to 99; otherwise the amount saved is 1.
															if (Prefs.isRecordAmount(
																	app)) {
																DialogUtils.showNumberInput(
																		MainActivity.this,
																		1,
																		99,
																		app.getString(
																				R.string.prefTitleAmount),
																		null,
																		new DialogUtils.ValueCallback<Integer>() {
																			@Override
																			public void onResult(
																					Integer value) {
																				new UpdateRecordByKeyTask(
																						app,
																						new ResultCallback<Object[]>() {
																							@Override
																							public void onResult(
																									Object[] data) {
																								refreshAfterSave();
																							}
																						})
																								.execute(
																										date,
																										time,
																										name,
																										value);
																			}

																		});
															} else {
																new UpdateRecordByKeyTask(
																		app,
																		new ResultCallback<Object[]>() {
																			@Override
																			public void onResult(
																					Object[] data) {
																				refreshAfterSave();
																			}
																		})
																				.execute(
																						date,
																						time,
																						name,
																						1);
															}
														}
													});
								}

							}

							@Override
							public void onItemChosen(int position) {
								// The position maps straight into source because buildReasonList
								// adds names in the same order.
								final Integer itemId = source.get(position)
										.getId();
								HistoryReasonController.showDateTimePicker(
										calendar.get(Calendar.YEAR),
										calendar.get(Calendar.MONTH),
										calendar.get(Calendar.DAY_OF_MONTH),
										calendar.get(Calendar.HOUR_OF_DAY),
										calendar.get(Calendar.MINUTE), MainActivity.this,
										new DateTimeCallback() {
											@Override
											public void onDateTimePicked(
													final String date,
													final String time) {
												if (Prefs.isRecordAmount(
														app)) {
													DialogUtils.showNumberInput(
															MainActivity.this,
															1,
															99,
															app.getString(
																	R.string.prefTitleAmount),
															null,
															new DialogUtils.ValueCallback<Integer>() {
																@Override
																public void onResult(
																		Integer value) {
																	// An existing reason is saved by the id of its
																	// stored entry rather than by name.
																	new UpdateRecordTask(
																			app,
																			new ResultCallback<Object[]>() {
																				@Override
																				public void onResult(
																						Object[] data) {
																					refreshAfterSave();
																				}
																			})
																					.execute(
																							date,
																							time,
																							itemId,
																							value);
																}

															});
												} else {
													new UpdateRecordTask(app,
															new ResultCallback<Object[]>() {
																@Override
																public void onResult(
																		Object[] data) {
																	refreshAfterSave();
																}
															}).execute(date,
																	time,
																	itemId,
																	1);
												}
											}
										});
							}

							// After a save, the stats are reloaded and a sync is checked. An empty
							// label from LoadLabelTask shows the encourage dialog; any other label
							// is shown as a new record.
							private void refreshAfterSave() {
								loadHoldTimeData();
								DataSync.checkAndSync(app, MainActivity.this);

								new LoadLabelTask(app,
										new ResultCallback<String>() {

											@Override
											public void onResult(
													String newRecord) {
												if (TextUtils.isEmpty(
														newRecord)) {
													showEncourageDialog();
												} else {
													showBreakRecordDialog(
															newRecord);
												}
											}
										}).execute();
							}
						});
				reasonDialog.show();
			}

			// Example: entries named A and B give [A, B, "create new"], so the list is one item
			// longer than source.
			private List<String> buildReasonList(
					List<StoredEntry> source) {
				List<String> reasons = new ArrayList<String>(
						source.size());
				for (StoredEntry entry : source) {
					reasons.add(entry.getName());
				}
				reasons.add(app.getString(R.string.createNew));
				return reasons;
			}
		}).execute();
	}

	/**
	 * Kept as a field so that onStop can dismiss the dialog.
	 */
	TextInputDialog reasonDialog;

	/**
	 * The dismiss callback is attached before show, so closing this dialog leads on to the rate
	 * prompt or the encourage dialog.
	 */
	private void showBreakRecordDialog(String newRecord) {
		breakRecordFragment = new BreakRecordDialogFragment();
		breakRecordFragment.setDismissListener(breakRecordCallback);
		breakRecordFragment.setNewRecord(newRecord);
		if (breakRecordFragment.show(getSupportFragmentManager())) {
			breakRecordFragment = null;
		}
	}

	final void showEncourageDialog() {
		// A null tag result shows no dialog; otherwise the label becomes the encourage text, and
		// the fragment is kept for retry if show returns false.
		new GetTagTask(app, new ResultCallback<IdLabel>() {
			@Override
			public void onResult(IdLabel result) {
				if (result != null) {
					encourageFragment = new EncourageDialogFragment();
					encourageFragment.setEncourageText(result.getLabel());
					if (encourageFragment.show(getSupportFragmentManager())) {
						encourageFragment = null;
					}
				}
			}
		}).execute();
	}

	/**
	 * onClick event.
	 */
	public void onClickShowHistory(View v) {
		// Opens the history screen with a slide-in-left, slide-out-right transition.
		startActivity(new Intent(app, HistoryActivity.class));
		overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
	}

	// ***********//***********//***********// OptionsMenu start~
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the settings item is handled here; every other item goes to the superclass, whose
		// result is returned.
		boolean consumed;
		switch (item.getItemId()) {
		case R.id.miSettings:
			startActivity(new Intent(app, MainPreferenceActivity.class));
			consumed = true;
			break;

		default:
			consumed = super.onOptionsItemSelected(item);
			break;
		}
		return consumed;
	}

	/**
	 * Registered in onCreate. It reloads the stats only when the "addictionId" key changes and
	 * ignores every other preference.
	 */
	private class PreferenceListener
			implements SharedPreferences.OnSharedPreferenceChangeListener {

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			if ("addictionId".equals(key)) {
				loadHoldTimeData();
			}
		}
	}

}
