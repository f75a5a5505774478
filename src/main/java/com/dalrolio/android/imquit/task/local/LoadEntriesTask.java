/*
 * Fetches getReasonCounts from the reason table as the task's List<StoredEntry> result. The
 * constructor hands the callback to DaoTask along with a newly registered AppDatabase.
 */
package com.dalrolio.android.imquit.task.local;

import com.dalrolio.android.common.container.StorageApplication;
import com.dalrolio.android.common.task.DaoTask;
import com.dalrolio.android.common.task.ResultCallback;
import com.dalrolio.android.imquit.db.AppDatabase;
import com.dalrolio.android.imquit.model.StoredEntry;

import java.util.List;

public class LoadEntriesTask extends DaoTask<Void, Void, List<StoredEntry>, AppDatabase>
{
    public LoadEntriesTask(StorageApplication application, ResultCallback<List<StoredEntry>> resultCallback)
    {
        super(application.registerDao(new AppDatabase(application)), resultCallback);
    }

    @Override
    protected List<StoredEntry> doInBackground(Void... params)
    {
        return loadEntries(params);
    }

    /**
     * The parameters are never read; the list from the reason table is returned as it comes.
     */
    protected List<StoredEntry> loadEntries(Void... params)
    {
        return dao.getReasonDao().getReasonCounts();
    }
}
