/*
 * Background task that copies the cost setting from Prefs onto the addiction record whose id Prefs
 * holds. It takes no parameters and has no callback.
 */
package com.dalrolio.android.imquit.task;

import com.dalrolio.android.common.container.StorageApplication;
import com.dalrolio.android.common.task.DaoTask;
import com.dalrolio.android.imquit.addiction.Prefs;
import com.dalrolio.android.imquit.db.AppDatabase;

public class UpdateIdentifierTask extends DaoTask<Void, Void, Void, AppDatabase> {

  private final StorageApplication application;

  public UpdateIdentifierTask(StorageApplication application) {
    super(application.registerDao(new AppDatabase(application)));
    this.application = application;
  }

  /**
   * Both the id and the cost are read when the task runs, so the cost saved most recently before
   * that moment is the one written.
   */
  protected Void updateCost(Void... params) {
    dao.getAddictionDao()
        .updateCost(Prefs.getAddictionId(application), Prefs.getCost(application));
    return null;
  }

  @Override
  protected Void doInBackground(Void... params) {
    return updateCost(params);
  }
}
