/*
 * Marks one reason row as deleted, taking its row id from the first task argument.
 */
package com.dalrolio.android.imquit.task.local;

import com.dalrolio.android.common.container.StorageApplication;
import com.dalrolio.android.common.task.DaoTask;
import com.dalrolio.android.imquit.db.AppDatabase;

public class RemoveEntryTask extends DaoTask<String, Void, Void, AppDatabase>
{
    public RemoveEntryTask(StorageApplication application)
    {
        super(application.registerDao(new AppDatabase(application)));
    }

    @Override
    protected Void doInBackground(String... params)
    {
        return removeEntry(params);
    }

    protected Void removeEntry(String... values)
    {
        // Only the first argument is read; an empty argument list throws
        // ArrayIndexOutOfBoundsException here.
        String rowId = values[0];
        dao.getReasonDao().markDeleted(rowId);
        return null;
    }
}
