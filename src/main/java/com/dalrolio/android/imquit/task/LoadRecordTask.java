package com.dalrolio.android.imquit.task;

import com.dalrolio.android.common.container.StorageApplication;
import com.dalrolio.android.common.task.DaoTask;
import com.dalrolio.android.common.task.ResultCallback;
import com.dalrolio.android.imquit.db.AppDatabase;
import com.dalrolio.android.imquit.model.Addiction;

public class LoadRecordTask extends DaoTask {

  public LoadRecordTask(StorageApplication application,
                        ResultCallback<Addiction> resultCallback) {
    super(application.registerDao(new AppDatabase(application)), resultCallback);
  }

  protected Addiction loadRecord(String... params) {
    String id = params[0];
    return ((AppDatabase) store).recordDao().findRecord(id);
  }

  @Override
  protected Object doInBackground(Object[] params) {
    return loadRecord((String[]) params);
  }
}
