package com.dalrolio.android.imquit.task.local;

import com.dalrolio.android.common.container.StorageApplication;
import com.dalrolio.android.common.task.DaoTask;
import com.dalrolio.android.imquit.db.AppDatabase;

public class AddEntryTask extends DaoTask<String, Void, Void, AppDatabase>
{
    public AddEntryTask(StorageApplication application)
    {
        super(application.registerDao(new AppDatabase(application)));
    }

    @Override
    protected Void doInBackground(String... params)
    {
        return addEntry(params);
    }

    /**
     * Passes values[0] to addReason on the reason table and returns null. An empty argument list
     * throws ArrayIndexOutOfBoundsException.
     */
    protected Void addEntry(String... values)
    {
        String reason = values[0];
        dao.getReasonDao().addReason(reason);
        return null;
    }
}
