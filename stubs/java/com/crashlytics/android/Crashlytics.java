// Stand-in for Crashlytics (crash reporting), which no registry serves and whose service is gone: it only logs.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
  public static void setUserIdentifier(String identifier) {
    Log.i("Crashlytics", "user identifier " + identifier);
  }
}
