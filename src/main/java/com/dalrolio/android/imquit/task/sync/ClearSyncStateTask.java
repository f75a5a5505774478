/*
 * Resets the sync bookkeeping of the four local tables and sets the stored data change number in
 * Prefs to 0. Completion then goes to the callback given to the constructor. The task keeps the
 * application because Prefs needs it, while DaoTask receives only the database.
 */
package com.dalrolio.android.imquit.task.sync;

import com.dalrolio.android.common.container.StorageApplication;
import com.dalrolio.android.common.task.DaoTask;
import com.dalrolio.android.common.task.ResultCallback;
import com.dalrolio.android.imquit.db.AddictionDao;
import com.dalrolio.android.imquit.db.AppDatabase;
import com.dalrolio.android.imquit.db.EncourageTable;
import com.dalrolio.android.imquit.db.HistoryTable;
import com.dalrolio.android.imquit.db.ReasonTable;
import com.dalrolio.android.imquit.addiction.Prefs;

public class ClearSyncStateTask extends DaoTask<Void, Void, Void, AppDatabase>
{
    private final StorageApplication application;

    public ClearSyncStateTask(StorageApplication application, ResultCallback<Void> resultCallback)
    {
        super(application.registerDao(new AppDatabase(application)), resultCallback);
        this.application = application;
    }

    @Override
    protected Void doInBackground(Void... params)
    {
        return clearSyncState(params);
    }

    protected Void clearSyncState(Void... params)
    {
        EncourageTable encourageTable = dao.getEncourageDao();
        AddictionDao addictionTable = dao.getAddictionDao();
        ReasonTable reasonTable = dao.getReasonDao();
        HistoryTable historyTable = dao.getActionDateDao();

        // The four tables are reset one after another, with no check between calls.
        encourageTable.resetSyncState();
        historyTable.resetSyncState();
        addictionTable.resetSyncState();
        reasonTable.resetSyncState();
        // Runs after the table resets, so the change number is zeroed only if all four
        // resetSyncState calls return without throwing.
        Prefs.setDataLastChangeNumber(application, 0);
        return null;
    }
}
