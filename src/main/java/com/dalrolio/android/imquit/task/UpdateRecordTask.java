/*
 * Background task that changes the category and name of one addiction record, then signals the
 * callback with no value.
 */
package com.dalrolio.android.imquit.task;

import com.dalrolio.android.common.container.StorageApplication;
import com.dalrolio.android.common.task.DaoTask;
import com.dalrolio.android.common.task.ResultCallback;
import com.dalrolio.android.imquit.db.AppDatabase;

public class UpdateRecordTask extends DaoTask<String, Void, Void, AppDatabase> {
  public UpdateRecordTask(StorageApplication application, ResultCallback<Void> resultCallback) {
    super(application.registerDao(new AppDatabase(application)), resultCallback);
  }

  /**
   * Expects params in the order id, category, name; passing fewer than three throws.
   */
  protected Void updateRecord(String... params) {
    String id = params[0];
    String category = params[1];
    String name = params[2];
    dao.getAddictionDao().updateCategoryAndName(id, category, name);
    return null;
  }

  @Override
  protected Void doInBackground(String... params) {
    return updateRecord(params);
  }
}
