/*
 * Background task that writes a display time unit to the addiction record whose id is stored in
 * Prefs, then reports to the callback with no value. It extends DaoTask without type arguments, so
 * its params are plain Objects and the dao field must be cast to AppDatabase.
 */
package com.dalrolio.android.imquit.task;

import com.dalrolio.android.common.container.StorageApplication;
import com.dalrolio.android.common.task.DaoTask;
import com.dalrolio.android.common.task.ResultCallback;
import com.dalrolio.android.imquit.addiction.DisplayTimeUnit;
import com.dalrolio.android.imquit.addiction.Prefs;
import com.dalrolio.android.imquit.db.AppDatabase;

public class SaveSettingsTask extends DaoTask {

  private final StorageApplication application;

  public SaveSettingsTask(StorageApplication application, ResultCallback<Void> resultCallback) {
    super(application.registerDao(new AppDatabase(application)), resultCallback);
    this.application = application;
  }

  protected Void saveSettings(Object... params) {
    // The first parameter must be a DisplayTimeUnit, or the cast throws.
    DisplayTimeUnit displayTimeUnit = (DisplayTimeUnit) params[0];
    ((AppDatabase) dao).getAddictionDao()
        .updateTimeUnit(Prefs.getAddictionId(application), displayTimeUnit);
    return null;
  }

  @Override
  protected Object doInBackground(Object[] params) {
    return saveSettings(params);
  }
}
