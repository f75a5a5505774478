/*
 * Reacts to home-screen widget events. On each update it starts one GaugeAppWidgetService request
 * per widget id, and on deletion it drops each widget's saved addiction mapping.
 */
package com.dalrolio.android.imquit.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import com.dalrolio.android.imquit.addiction.Prefs;

/**
 * Implementation of App Widget functionality.
 */
public class GaugeAppWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        // Each id gets its own intent; the IntentService handles them one after another on its
        // worker thread.
        for (int widgetId : appWidgetIds) {
            context.startService(GaugeAppWidgetService.createIntent(context, widgetId));
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

        for (int widgetId : appWidgetIds) {
            // Clears the per-widget addiction choice so deleted ids leave nothing behind in Prefs.
            Prefs.removeAddictionIdFor(context, widgetId);
        }
    }
}
