/*
 * Collects pending local changes into an upload request and returns it as the task result, for the
 * constructor's callback. For each of the four tables it gathers three things: unsynced rows as
 * created items, server ids of rows waiting for deletion, and rows to send as edits. The upload
 * response read in ApplyUploadResponseTask carries created server-id lists for the same four
 * kinds.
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
import com.dalrolio.web.imquit.dto.json.request.data.UploadDataRequest;

public class BuildUploadRequestTask extends DaoTask<Void, Void, UploadDataRequest, AppDatabase>
{
    public BuildUploadRequestTask(StorageApplication application, ResultCallback<UploadDataRequest> resultCallback)
    {
        super(application.registerDao(new AppDatabase(application)), resultCallback);
    }

    @Override
    protected UploadDataRequest doInBackground(Void... params)
    {
        return buildUploadRequest(params);
    }

    protected UploadDataRequest buildUploadRequest(Void... params)
    {
        // All twelve list fields are assigned below, four per group.
        UploadDataRequest request = new UploadDataRequest();

        AddictionDao addictionTable = dao.getAddictionDao();
        EncourageTable encourageTable = dao.getEncourageDao();
        ReasonTable reasonTable = dao.getReasonDao();
        HistoryTable historyTable = dao.getActionDateDao();

        // add new
        request.createdAddictions = addictionTable.getUnsynced();
        request.createdEncourages = encourageTable.getUnsyncedEncourages();
        request.createdReasons = reasonTable.getUnsyncedReasons();
        request.createdHistories = historyTable.getUnsyncedHistories();
        // deletes
        request.deletedAddictionServerSideIds = addictionTable.getPendingDeleteServerIds();
        // Deletions are sent as server ids only, not as whole rows.
        request.deletedEncourageServerSideIds = encourageTable.getPendingDeleteServerIds();
        request.deletedReasonServerSideIds = reasonTable.getPendingDeleteServerIds();
        request.deletedHistoryServerSideIds = historyTable.getPendingDeleteServerIds();
        // edits
        request.editedAddictions = addictionTable.getPendingEdits();
        // Each table supplies its edited list through its own method, and the method names differ
        // from table to table.
        request.editedEncourages = encourageTable.getModifiedEncourages();
        request.editedReasons = reasonTable.getDeletedReasons();
        request.editedHistories = historyTable.getModifiedHistories();

        return request;
    }
}
