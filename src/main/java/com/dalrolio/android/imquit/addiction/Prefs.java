/*
 * Reads and writes persisted settings. Most live in the default shared preferences; per-widget
 * values live in a separate "appWidget" file keyed by widget id; the selected date and the
 * prediction coefficients are held on the StorageApplication instead. Each getter supplies a
 * default when nothing is stored. Each write goes through its own editor with apply(), which
 * writes to disk asynchronously.
 */
package com.dalrolio.android.imquit.addiction;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalrolio.android.common.container.StorageApplication;
import com.dalrolio.android.imquit.R;
import com.dalrolio.android.imquit.view.pageSelector.GroupingMode;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static android.preference.PreferenceManager.getDefaultSharedPreferences;

// Helper methods in order to abstract keeping track of shared preferences.
public class Prefs {
    /**
     * Each put opens a new editor for one key, so writing several keys, as AddictionSync does,
     * takes several separate apply calls.
     */
    private static void putString(Context context, String key, String value) {
        SharedPreferences.Editor editor = getDefaultSharedPreferences(context).edit();
        editor.putString(key, value);
        editor.apply();
    }

    private static void putInt(Context context, String key, int value) {
        SharedPreferences.Editor editor = getDefaultSharedPreferences(context).edit();
        editor.putInt(key, value);
        editor.apply();
    }

    private static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = getDefaultSharedPreferences(context).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Widget values use their own private preferences file, so they never mix with the default
     * preferences.
     */
    private static SharedPreferences getWidgetPreferences(Context context) {
        return context.getSharedPreferences("appWidget", Context.MODE_PRIVATE);
    }

    private static void putWidgetString(Context context, String key, String value) {
        SharedPreferences.Editor editor = getWidgetPreferences(context).edit();
        editor.putString(key, value);
        editor.apply();
    }

    /** Returns the compare type, "best" by default */
    public static String getCompareType(Context context) {
        return getDefaultSharedPreferences(context).getString("AUTO_SUM_compareType", "best");
    }


    public static String getFailedButtonLabel(Context context) {
        // The default is the localized failed-button label, read from resources on each call.
        return getDefaultSharedPreferences(context).getString("AUTO_SUM_failedButtonLabel", context.getString(R.string.btnFailed));
    }

    public static boolean isRecordAmount(Context context) {
        return getDefaultSharedPreferences(context).getBoolean("AUTO_SUM_recordAmount", false);
    }

    public static void setRecordAmount(Context context, boolean recordAmount) {
        putBoolean(context, "AUTO_SUM_recordAmount", recordAmount);
    }

    public static boolean isCloudService(Context context) {
        // Cloud service counts as on when the key was never set; in this class only
        // enableCloudService writes it.
        return getDefaultSharedPreferences(context).getBoolean("AUTO_SUM_cloudService", true);
    }

    public static void enableCloudService(Context context) {
        putBoolean(context, "AUTO_SUM_cloudService", true);
    }

    @Deprecated
    public static String getYUnit(Context context) {
        return getDefaultSharedPreferences(context).getString("AUTO_SUM_yUnit", "hour");
    }

    public static DisplayTimeUnit getTimeUnit(Context context) {
        // The unit is stored as the ETimeUnit string. The "hour" default has to match some
        // ETimeUnit's toString, or fromStorageValue throws.
        return DisplayTimeUnit.fromStorageValue(
                getDefaultSharedPreferences(context).getString("timeUnit", "hour"));
    }

    public static void setTimeUnit(Context context, DisplayTimeUnit timeUnit) {
        putString(context, "timeUnit", timeUnit.getStorageValue());
    }

    public static Float getCost(Context context) {
        // The cost is stored as a string, not a float. Float.valueOf throws a
        // NumberFormatException on a non-numeric value, and the default "0" gives 0.0.
        return Float.valueOf(getDefaultSharedPreferences(context).getString("AUTO_SUM_cost", "0"));
    }

    public static void setCost(Context context, Float cost) {
        // cost.toString() throws a NullPointerException if cost is null.
        putString(context, "AUTO_SUM_cost", cost.toString());
    }

    // The id of the addiction we are tracking
    public static String getAddictionId(Context context) {
        // Defaults to "1" when unset. Predication parses this value as an Integer.
        return getDefaultSharedPreferences(context).getString("addictionId", "1");
    }

    public static void setAddictionId(Context context, String addictionId) {
        putString(context, "addictionId", addictionId);
    }

    public static GroupingMode getGroupBy(Context context) {
        // valueOf throws an IllegalArgumentException if the stored name is not a GroupingMode
        // constant. MONTH is the default.
        return GroupingMode.valueOf(getDefaultSharedPreferences(context)
                .getString("groupBy", GroupingMode.MONTH.name()));
    }

    public static void setGroupBy(Context context, GroupingMode mode) {
        putString(context, "groupBy", mode.name());
    }

    public static String getGaugeTheme(Context context) {
        return getDefaultSharedPreferences(context).getString("gaugeTheme", "white");
    }

    public static void setGaugeTheme(Context context, String theme) {
        putString(context, "gaugeTheme", theme);
    }

    public static int getAppVersionCode(Context context) {
        // -1 means no version code has been stored yet.
        return getDefaultSharedPreferences(context).getInt("appVersionCode", -1);
    }

    public static void setAppVersionCode(Context context, int versionCode) {
        putInt(context, "appVersionCode", versionCode);
    }

    public static String getAccountUserIdentifier(Context context) {
        return getDefaultSharedPreferences(context).getString("accountUserIdentifier", "");
    }

    public static void setAccountUserIdentifier(Context context, String userIdentifier) {
        putString(context, "accountUserIdentifier", userIdentifier);
    }

    public static int getRunTimes(Context context) {
        return getDefaultSharedPreferences(context).getInt("runTimes", 0);
    }

    public static void incrementRunTimes(Context context) {
        // Reads the current count, which is 0 when unset, and stores that count plus one.
        int runTimes = getRunTimes(context);
        runTimes++;
        putInt(context, "runTimes", runTimes);
    }

    public static boolean isAskForRate(Context context) {
        return getDefaultSharedPreferences(context).getBoolean("askForRate", true);
    }

    public static void setAskForRate(Context context, boolean askForRate) {
        putBoolean(context, "askForRate", askForRate);
    }

    public static int getDataLastChangeNumber(Context context) {
        return getDefaultSharedPreferences(context).getInt("dataLastChangeNumber", 0);
    }

    public static void setDataLastChangeNumber(Context context, int number) {
        putInt(context, "dataLastChangeNumber", number);
    }

    // The addiction id shown by a widget, falling back to the tracked addiction
    public static String getAddictionIdFor(Context context, int appWidgetId) {
        // The fallback is read from the tracked addiction id on every call, so a widget with no
        // stored id follows whichever addiction is currently tracked.
        return getWidgetPreferences(context).getString("addictionId_" + appWidgetId, getAddictionId(context));
    }

    public static void setAddictionIdFor(Context context, int appWidgetId, String addictionId) {
        putWidgetString(context, "addictionId_" + appWidgetId, addictionId);
    }

    public static String getAddictionNameFor(Context context, int appWidgetId) {
        return getWidgetPreferences(context).getString("addictionName_" + appWidgetId, "");
    }

    public static void setAddictionNameFor(Context context, int appWidgetId, String addictionName) {
        putWidgetString(context, "addictionName_" + appWidgetId, addictionName);
    }

    // Sets the name shown by every widget whose addiction id equals the given value
    public static void replaceAddictionName(Context context, String addictionId, String newName) {
        // Widget ids come back as string key suffixes and are parsed back to int. For example, key
        // "addictionId_42" gives "42", then 42.
        List<String> appWidgetsToChange = listWidgetIdsByAddictionId(context, addictionId);

        for (String appWidgetIdString : appWidgetsToChange) {
            setAddictionNameFor(context, Integer.parseInt(appWidgetIdString), newName);
        }
    }

    // Returns the ids of the widgets whose addiction id equals the given value
    public static List<String> listWidgetIdsByAddictionId(Context context, String targetAddictionId) {
        SharedPreferences preferences = getWidgetPreferences(context);

        Map<String, ?> allPreferences = preferences.getAll();
        // The capacity counts every widget entry, name keys included, as an upper bound.
        List<String> results = new ArrayList<>(allPreferences.size());
        for (Map.Entry<String, ?> preference : allPreferences.entrySet()) {
            String key = preference.getKey();

            // Only id keys match here; "addictionName_" keys share the file but lack this prefix.
            // The cast expects values under this prefix to be strings, as setAddictionIdFor writes
            // them.
            if (key.startsWith("addictionId_")) {
                String addictionId = (String) preference.getValue();
                if (addictionId.equals(targetAddictionId)) {
                    results.add(key.substring("addictionId_".length()));
                }
            }

        }
        return results;
    }

    public static void removeAddictionIdFor(Context context, int appWidgetId) {
        SharedPreferences.Editor editor = getWidgetPreferences(context).edit();
        // Only the id entry is removed; the widget's name entry remains.
        editor.remove("addictionId_" + appWidgetId);
        editor.apply();
    }

    // The date on the calendar
    public static Calendar getSelectedDate(StorageApplication context) {
        // Read from the StorageApplication store, not shared preferences. A missing value yields
        // the current time.
        Calendar value = (Calendar) context.get("selectedDate");
        if (value == null) {
            return Calendar.getInstance();
        } else {
            // Returns a clone, so a caller can change the result without changing the stored
            // Calendar.
            return (Calendar) value.clone();
        }
    }

    public static void setSelectedDate(StorageApplication context, Calendar selectedDate) {
        context.put("selectedDate", selectedDate);
    }




    public static Map<Integer, double[]> getPredicationThetas(StorageApplication context) {
        // With nothing stored the default is an empty map, so Predication.getThetasForAddiction
        // returns null for every id.
        return context.getOrDefault("predicationThetas", Collections.<Integer, double[]>emptyMap());
    }

    public static void setPredicationThetas(StorageApplication context, Map<Integer, double[]> predicationThetas) {
        context.put("predicationThetas", predicationThetas);
    }


}
