/*
 * Replaces the text of one reason row, given as two string arguments: the row id, then the new
 * reason.
 */
package com.dalrolio.android.imquit.task.local;

import com.dalrolio.android.common.container.StorageApplication;
import com.dalrolio.android.common.task.DaoTask;
import com.dalrolio.android.imquit.db.AppDatabase;

public class UpdateEntryTask extends DaoTask<String, Void, Void, AppDatabase>
{
    public UpdateEntryTask(StorageApplication application)
    {
        super(application.registerDao(new AppDatabase(application)));
    }

    @Override
    protected Void doInBackground(String... params)
    {
        return updateEntry(params);
    }

    protected Void updateEntry(String... values)
    {
        String rowId = values[0];
        // Needs at least two arguments; with only one, this line throws
        // ArrayIndexOutOfBoundsException. For example, the arguments ("12", "Health") update row
        // "12" to "Health".
        String reason = values[1];
        dao.getReasonDao().updateReason(rowId, reason);
        return null;
    }
}
