/*
 * Background task that calls markDeleted on the addiction DAO for the record id given as the first
 * parameter. It is built without a callback, so nothing is notified when it finishes.
 */
package com.dalrolio.android.imquit.task;

import com.dalrolio.android.common.container.StorageApplication;
import com.dalrolio.android.common.task.DaoTask;
import com.dalrolio.android.imquit.db.AppDatabase;

public class DeleteRecordTask extends DaoTask<String, Void, Void, AppDatabase> {

  public DeleteRecordTask(StorageApplication application) {
    super(application.registerDao(new AppDatabase(application)));
  }

  /**
   * Only params[0] is read; starting the task with no arguments throws.
   */
  protected Void deleteRecord(String... params) {
    dao.getAddictionDao().markDeleted(params[0]);
    return null;
  }

  @Override
  protected Void doInBackground(String... params) {
    return deleteRecord(params);
  }
}
