/*
 * Lets the user bind a gauge app widget to one addiction. It reads the widget id from the
 * launching intent and loads the addiction list in the background. It then shows the addiction
 * names in a single-choice dialog. Picking one stores that addiction's id and name under the
 * widget id in Prefs, starts the gauge service for that widget, and returns RESULT_OK carrying the
 * id. When the intent has no extras, no dialog appears and no result is set.
 */
package com.dalrolio.android.imquit.activity;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.dalrolio.android.common.container.StorageApplication;
import com.dalrolio.android.common.dialog.SingleChoiceDialog;
import com.dalrolio.android.common.dialog.listener.ItemListener;
import com.dalrolio.android.common.task.ResultCallback;
import com.dalrolio.android.imquit.R;
import com.dalrolio.android.imquit.addiction.Prefs;
import com.dalrolio.android.imquit.model.Addiction;
import com.dalrolio.android.imquit.task.LoadRecordListTask;
import com.dalrolio.android.imquit.widget.GaugeAppWidgetService;

import java.util.ArrayList;
import java.util.List;

/**
 * Configuration screen for the gauge app widget.
 */
public class GaugeAppWidgetConfigurationActivity extends FragmentActivity {

    private StorageApplication app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = (StorageApplication) getApplication();
        showAddictionPicker();
    }

    private void showAddictionPicker() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // If the extra is missing, the id falls back to INVALID_APPWIDGET_ID and the rest of
            // the flow still runs with that value.
            final int appWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

            new LoadRecordListTask(app, new ResultCallback<List<Addiction>>() {
                @Override
                public void onResult(final List<Addiction> addictions) {
                    // Names are built in the same order as the addictions, so the dialog's index
                    // maps straight back through addictions.get(which).
                    List<String> names = toNames(addictions);

                    SingleChoiceDialog dialog = new SingleChoiceDialog(GaugeAppWidgetConfigurationActivity.this,
                            app.getString(R.string.diagTitleAddiction), names, 0, new ItemListener() {
                        @Override
                        public void onItemChosen(int which) {
                            Addiction addiction = addictions.get(which);
                            // Both values are keyed by the widget id, so each widget instance
                            // keeps its own addiction. They are written before the service intent
                            // is sent.
                            Prefs.setAddictionIdFor(app, appWidgetId, addiction.getId().toString());
                            Prefs.setAddictionNameFor(app, appWidgetId, addiction.getName());

                            startService(GaugeAppWidgetService.createIntent(app, appWidgetId));
                            finishWithResult();
                        }

                        private void finishWithResult() {
                            Intent resultValue = new Intent();
                            // AppWidgetManager's configuration contract expects the widget id as
                            // EXTRA_APPWIDGET_ID together with RESULT_OK before the host adds the
                            // widget.
                            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                            setResult(RESULT_OK, resultValue);
                            finish();
                        }
                    });
                    dialog.show();
                }
            }).execute(true);
        }
    }

    /**
     * Copies each name index for index. An empty list gives an empty list.
     */
    private List<String> toNames(List<Addiction> addictions) {
        List<String> names = new ArrayList<>(addictions.size());

        for (int i = 0; i < addictions.size(); i++) {
            Addiction addiction = addictions.get(i);
            names.add(addiction.getName());
        }
        return names;
    }
}
