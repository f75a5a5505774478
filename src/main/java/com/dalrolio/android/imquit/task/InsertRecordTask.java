/*
 * Background task that inserts an addiction record with a given category and name, then hands the
 * stored record to the callback. The time unit, record-amount flag and cost are not passed in.
 * They are read from Prefs when the task runs, so they reflect the settings at that moment.
 */
package com.dalrolio.android.imquit.task;

import com.dalrolio.android.common.container.StorageApplication;
import com.dalrolio.android.common.task.DaoTask;
import com.dalrolio.android.common.task.ResultCallback;
import com.dalrolio.android.imquit.addiction.Prefs;
import com.dalrolio.android.imquit.db.AppDatabase;
import com.dalrolio.android.imquit.model.Addiction;

public class InsertRecordTask extends DaoTask<String, Void, Addiction, AppDatabase> {

  private final StorageApplication application;

  public InsertRecordTask(StorageApplication application,
                          ResultCallback<Addiction> resultCallback) {
    super(application.registerDao(new AppDatabase(application)), resultCallback);
    this.application = application;
  }

  /**
   * Expects params in the order category, then name. The integer id returned by the insert is
   * turned into a string to read the row back, so the callback receives the record as the DAO
   * loads it.
   */
  protected Addiction insertRecord(String... params) {
    String category = params[0];
    String name = params[1];
    Integer id = dao.getAddictionDao().insert(
        category,
        name,
        Prefs.getTimeUnit(application),
        Prefs.isRecordAmount(application),
        Prefs.getCost(application));
    return dao.getAddictionDao().getById(id.toString());
  }

  @Override
  protected Addiction doInBackground(String... params) {
    return insertRecord(params);
  }
}
