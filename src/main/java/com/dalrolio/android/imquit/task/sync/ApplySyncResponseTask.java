/*
 * Merges a sync response into the four local tables, then checks the selected addiction. Rows
 * listed by server id as removed are deleted first across encourages, histories, addictions and
 * reasons, and the changed rows are written after that. Finally the addiction id held in Prefs is
 * looked up, and if it is gone, Prefs fall back to addiction "1" with hours as the display unit.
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
import com.dalrolio.android.imquit.addiction.DisplayTimeUnit;
import com.dalrolio.android.imquit.addiction.Prefs;
import com.dalrolio.web.imquit.dto.json.response.data.SyncDataResponse;

public class ApplySyncResponseTask extends DaoTask<SyncDataResponse, Void, Void, AppDatabase>
{
    /**
     * Kept because the Prefs calls need the application, while DaoTask is given only the
     * registered database.
     */
    private final StorageApplication application;

    public ApplySyncResponseTask(StorageApplication application, ResultCallback<Void> resultCallback)
    {
        super(application.registerDao(new AppDatabase(application)), resultCallback);
        this.application = application;
    }

    @Override
    protected Void doInBackground(SyncDataResponse... params)
    {
        return applySyncResponse(params);
    }

    protected Void applySyncResponse(SyncDataResponse... params)
    {
        // Only the first argument is used.
        SyncDataResponse response = params[0];

        EncourageTable encourageTable = dao.getEncourageDao();
        AddictionDao addictionTable = dao.getAddictionDao();
        ReasonTable reasonTable = dao.getReasonDao();
        HistoryTable historyTable = dao.getActionDateDao();

        // Every removal in this method runs before any write.
        encourageTable.deleteByServerIds(response.removedEncourageServerSideIds);
        historyTable.deleteByServerIds(response.removedHistoryServerSideIds);
        addictionTable.deleteByServerIds(response.removedAddictionServerSideIds);
        reasonTable.deleteByServerIds(response.removedReasonServerSideIds);

        encourageTable.upsertEncourages(response.changedEncourages);
        addictionTable.upsertAll(response.changedAddictions);
        // Reasons go through replaceReasons, while the other three tables use upsert methods.
        reasonTable.replaceReasons(response.changedReasons);
        historyTable.upsertHistories(response.changedHistories);

        // the selected addiction no longer exists: fall back to the default one
        String addictionId = Prefs.getAddictionId(application);
        if (addictionTable.getById(addictionId) == null)
        {
            // Example: if Prefs held "7" and the response removed addiction 7, getById returns
            // null and Prefs become "1" with Hour; if "7" still exists, both preferences stay as
            // they were.
            Prefs.setAddictionId(application, "1");
            Prefs.setTimeUnit(application, DisplayTimeUnit.Hour);
        }
        return null;
    }
}
