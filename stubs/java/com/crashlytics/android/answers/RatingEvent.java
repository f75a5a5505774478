// Stand-in for Crashlytics Answers' rating event (analytics), which no registry serves: it only carries a name to the log.
package com.crashlytics.android.answers;

public class RatingEvent {
  String contentName;

  public RatingEvent putContentName(String name) {
    contentName = name;
    return this;
  }
}
