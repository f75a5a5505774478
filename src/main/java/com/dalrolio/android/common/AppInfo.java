/*
 * Static helpers for the app: converting density-independent pixels to screen pixels, reading the
 * installed package's version code and name, checking the platform API level, and small string and
 * list tests. Both version getters go through one private package lookup. That lookup turns the
 * checked not-found exception into an unchecked IllegalStateException, so callers need no try
 * block.
 */
package com.dalrolio.android.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.List;

public class AppInfo {

    public static int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel: 5 dp at density 1.5 is 7.5, which becomes 8.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int getVersionCode(Context context) {
        return packageInfo(context).versionCode;
    }

    public static String getVersionName(Context context) {
        return packageInfo(context).versionName;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean isApiLevelAtLeast(int level) {
        return Build.VERSION.SDK_INT >= level;
    }

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /** Names are compared ignoring letter case. */
    public static boolean contains(List<String> items, String item) {
        // A null item matches nothing, since equalsIgnoreCase returns false for null; an empty
        // list gives false.
        for (String each : items) {
            if (each.equalsIgnoreCase(item)) {
                return true;
            }
        }
        return false;
    }

    public static String[] toStringArray(List<Long> values) {
        String[] result = new String[values.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = String.valueOf(values.get(i));
        }
        return result;
    }
}
