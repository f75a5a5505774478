/*
 * Background task that reads one addiction record by its id and delivers it to the callback. The
 * id is passed as a string in the first parameter.
 */
package com.dalrolio.android.imquit.task;

import com.dalrolio.android.common.container.StorageApplication;
import com.dalrolio.android.common.task.DaoTask;
import com.dalrolio.android.common.task.ResultCallback;
import com.dalrolio.android.imquit.db.AppDatabase;
import com.dalrolio.android.imquit.model.Addiction;

public class LoadRecordTask extends DaoTask<String, Void, Addiction, AppDatabase> {

  public LoadRecordTask(StorageApplication application,
                        ResultCallback<Addiction> resultCallback) {
    super(application.registerDao(new AppDatabase(application)), resultCallback);
  }

  /**
   * The id stays a string here; InsertRecordTask uses the same lookup after converting its integer
   * id with toString.
   */
  protected Addiction loadRecord(String... params) {
    String id = params[0];
    return dao.getAddictionDao().getById(id);
  }

  @Override
  protected Addiction doInBackground(String... params) {
    return loadRecord(params);
  }
}
