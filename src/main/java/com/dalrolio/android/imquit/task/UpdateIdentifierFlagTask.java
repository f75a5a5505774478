/*
 * Background task that copies the record-amount flag from Prefs onto the addiction record whose id
 * Prefs also holds. It takes no parameters and has no callback, so it is started with no arguments
 * and nothing is notified when it finishes.
 */
package com.dalrolio.android.imquit.task;

import com.dalrolio.android.common.container.StorageApplication;
import com.dalrolio.android.common.task.DaoTask;
import com.dalrolio.android.imquit.addiction.Prefs;
import com.dalrolio.android.imquit.db.AppDatabase;

public class UpdateIdentifierFlagTask extends DaoTask<Void, Void, Void, AppDatabase> {

  private final StorageApplication application;

  public UpdateIdentifierFlagTask(StorageApplication application) {
    super(application.registerDao(new AppDatabase(application)));
    this.application = application;
  }

  /**
   * Both values are read from Prefs at run time, not when the task is constructed.
   */
  protected Void updateRecordFlag(Void... params) {
    dao.getAddictionDao().updateRecordAmount(Prefs.getAddictionId(application),
        Prefs.isRecordAmount(application));
    return null;
  }

  @Override
  protected Void doInBackground(Void... params) {
    return updateRecordFlag(params);
  }
}
