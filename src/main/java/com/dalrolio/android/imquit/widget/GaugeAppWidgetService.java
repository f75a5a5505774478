/*
 * Handles a single widget refresh off the main thread. It reads the widget id from the intent,
 * syncs the addiction mapped to that widget, builds a summary, and hands it to GaugeWidgetUpdater
 * to draw. createIntent builds the intent that is used both by the provider and by the scheduled
 * alarm.
 */
package com.dalrolio.android.imquit.widget;

import android.app.IntentService;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;

import com.dalrolio.android.common.container.StorageApplication;
import com.dalrolio.android.imquit.addiction.AddictionSync;
import com.dalrolio.android.imquit.addiction.Prefs;
import com.dalrolio.android.imquit.summary.SummaryBuilder;

public class GaugeAppWidgetService extends IntentService {

    public GaugeAppWidgetService() {
        super("GaugeAppWidgetService worker thread");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        StorageApplication application = (StorageApplication) getApplication();

        // A missing extra yields INVALID_APPWIDGET_ID, which is then passed on to the Prefs lookup
        // and the updater unchanged.
        int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

        // Sync runs before summarizing, so the summary reflects the freshly synced data.
        AddictionSync.syncAddictionById(application, Prefs.getAddictionIdFor(application, appWidgetId));
        GaugeWidgetUpdater.updateWidget(application, appWidgetId, SummaryBuilder.summarize(application));
    }

    public static Intent createIntent(Context context, int appWidgetId) {
        Intent intent = new Intent(context, GaugeAppWidgetService.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        return intent;
    }
}
