/*
 * Background task that loads all addiction records and passes the list to the callback. Its single
 * Boolean parameter is forwarded unchanged to the DAO's loadAll as the forceNetUpdate flag.
 */
package com.dalrolio.android.imquit.task;

import com.dalrolio.android.common.container.StorageApplication;
import com.dalrolio.android.common.task.DaoTask;
import com.dalrolio.android.common.task.ResultCallback;
import com.dalrolio.android.imquit.db.AppDatabase;
import com.dalrolio.android.imquit.model.Addiction;

import java.util.List;

public class LoadRecordListTask extends DaoTask<Boolean, Void, List<Addiction>, AppDatabase> {
  public LoadRecordListTask(StorageApplication application,
                            ResultCallback<List<Addiction>> callback) {
    super(application.registerDao(new AppDatabase(application)), callback);
  }

  /**
   * Exactly one Boolean is expected; starting the task with no arguments throws.
   */
  protected List<Addiction> loadRecordList(Boolean... params) {
    Boolean forceNetUpdate = params[0];
    return dao.getAddictionDao().loadAll(forceNetUpdate);
  }

  @Override
  protected List<Addiction> doInBackground(Boolean... params) {
    return loadRecordList(params);
  }
}
