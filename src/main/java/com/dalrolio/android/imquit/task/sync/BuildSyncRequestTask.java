/*
 * Builds a sync request holding the sync versions of the four local tables and returns it as the
 * task result, for the callback given to the constructor.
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
import com.dalrolio.web.imquit.dto.json.request.data.SyncDataRequest;

public class BuildSyncRequestTask extends DaoTask<Void, Void, SyncDataRequest, AppDatabase>
{
    public BuildSyncRequestTask(StorageApplication application, ResultCallback<SyncDataRequest> resultCallback)
    {
        super(application.registerDao(new AppDatabase(application)), resultCallback);
    }

    @Override
    protected SyncDataRequest doInBackground(Void... params)
    {
        return buildSyncRequest(params);
    }

    protected SyncDataRequest buildSyncRequest(Void... params)
    {
        // Any field not set below keeps whatever the SyncDataRequest constructor gives it.
        SyncDataRequest request = new SyncDataRequest();

        AddictionDao addictionTable = dao.getAddictionDao();
        EncourageTable encourageTable = dao.getEncourageDao();
        ReasonTable reasonTable = dao.getReasonDao();
        HistoryTable historyTable = dao.getActionDateDao();

        // One field per table: addictions, encourages, reasons, histories.
        request.addictionVersions = addictionTable.getSyncVersions();
        request.encourageVersions = encourageTable.getSyncVersions();
        request.reasonVersions = reasonTable.getSyncVersions();
        request.historyVersions = historyTable.getSyncVersions();

        return request;
    }
}
