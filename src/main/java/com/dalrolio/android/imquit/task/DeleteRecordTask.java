package com.dalrolio.android.imquit.task;

import com.dalrolio.android.common.container.StorageApplication;
import com.dalrolio.android.common.task.DaoTask;
import com.dalrolio.android.imquit.db.AppDatabase;

public class DeleteRecordTask extends DaoTask {

  public DeleteRecordTask(StorageApplication application) {
    super(application.registerDao(new AppDatabase(application)));
  }

  protected Void deleteRecord(String... params) {
    ((AppDatabase) store).recordDao().deleteRecord(params[0]);
    return null;
  }

  @Override
  protected Object doInBackground(Object[] params) {
    return deleteRecord((String[]) params);
  }
}
