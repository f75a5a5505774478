package com.dalrolio.android.imquit.task.local;

import com.dalrolio.android.common.container.StorageApplication;
import com.dalrolio.android.common.task.DaoTask;
import com.dalrolio.android.imquit.db.AppDatabase;

public class AddEntryTask extends DaoTask
{
    public AddEntryTask(StorageApplication application)
    {
        super(application.registerDao(new AppDatabase(application)));
    }

    @Override
    protected Object doInBackground(Object[] params)
    {
        return addEntry((String[]) params);
    }

    /**
     * Passes values[0] to markDeleted on the reason table and returns null. An empty argument list
     * throws ArrayIndexOutOfBoundsException.
     */
    protected Void addEntry(String... values)
    {
        String sDate = values[0];
        AppDatabase appDatabase = (AppDatabase) dao;
        appDatabase.getReasonTable().markDeleted(sDate);
        return null;
    }
}
