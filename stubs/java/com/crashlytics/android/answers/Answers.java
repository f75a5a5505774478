// Stand-in for Crashlytics Answers (analytics), which no registry serves and whose service is gone: it only logs.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
  private static final Answers INSTANCE = new Answers();

  public static Answers getInstance() {
    return INSTANCE;
  }

  public void logRating(RatingEvent event) {
    Log.i("Answers", "rating " + event.contentName);
  }
}
