/*
 * Applies an upload response. First commitDeletes runs on all four tables, then each list of
 * created server ids that the response carries is passed to that table's updateServerIds. The
 * commits happen whatever the response holds, while a null id list only skips that one table's
 * update.
 */
package com.dalrolio.android.imquit.task.sync;

import com.dalrolio.android.common.container.StorageApplication;
import com.dalrolio.android.common.task.DaoTask;
import com.dalrolio.android.imquit.db.AddictionDao;
import com.dalrolio.android.imquit.db.AppDatabase;
import com.dalrolio.android.imquit.db.EncourageTable;
import com.dalrolio.android.imquit.db.HistoryTable;
import com.dalrolio.android.imquit.db.ReasonTable;
import com.dalrolio.web.imquit.dto.json.response.data.UploadDataResponse;

public class ApplyUploadResponseTask extends DaoTask<UploadDataResponse, Void, Void, AppDatabase>
{
    public ApplyUploadResponseTask(StorageApplication application)
    {
        super(application.registerDao(new AppDatabase(application)));
    }

    @Override
    protected Void doInBackground(UploadDataResponse... params)
    {
        return applyUploadResponse(params);
    }

    protected Void applyUploadResponse(UploadDataResponse... params)
    {
        UploadDataResponse response = params[0];

        EncourageTable encourageTable = dao.getEncourageDao();
        AddictionDao addictionTable = dao.getAddictionDao();
        ReasonTable reasonTable = dao.getReasonDao();
        HistoryTable historyTable = dao.getActionDateDao();

        // Deletes are committed before any server ids are stored.
        encourageTable.commitDeletes();
        historyTable.commitDeletes();
        addictionTable.commitDeletes();
        reasonTable.commitDeletes();

        // The null checks let a response leave out any of the four id lists; the other tables are
        // still updated.
        if (response.createdEncourageServerSideIds != null)
        {
            encourageTable.updateServerIds(response.createdEncourageServerSideIds);
        }
        if (response.createdHistoryServerSideIds != null)
        {
            historyTable.updateServerIds(response.createdHistoryServerSideIds);
        }
        if (response.createdAddictionServerSideIds != null)
        {
            addictionTable.updateServerIds(response.createdAddictionServerSideIds);
        }
        if (response.createdReasonServerSideIds != null)
        {
            reasonTable.updateServerIds(response.createdReasonServerSideIds);
        }
        return null;
    }
}
