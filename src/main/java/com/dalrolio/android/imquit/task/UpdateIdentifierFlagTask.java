package com.dalrolio.android.imquit.task;

import com.dalrolio.android.common.container.StorageApplication;
import com.dalrolio.android.common.task.DaoTask;
import com.dalrolio.android.imquit.addiction.Prefs;
import com.dalrolio.android.imquit.db.AppDatabase;

public class UpdateIdentifierFlagTask extends DaoTask {

  private final StorageApplication application;

  public UpdateIdentifierFlagTask(StorageApplication application) {
    super(application.registerDao(new AppDatabase(application)));
    this.application = application;
  }

  protected Void updateRecordFlag(Void... params) {
    ((AppDatabase) store).recordDao().updateRecordAmount(Prefs.getAddictionId(application),
        Prefs.isRecordAmount(application));
    return null;
  }

  @Override
  protected Object doInBackground(Object[] params) {
    return updateRecordFlag((Void[]) params);
  }
}
