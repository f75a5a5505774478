/*
 * Replaces all local data with a restore response. Every row of the four tables is deleted, the
 * response's encourages, addictions, reasons and histories are inserted, and the selected
 * addiction is set to "1" with hours as the display unit. The reset is unconditional, unlike
 * ApplySyncResponseTask, which falls back only when the selected addiction is gone.
 */
package com.dalrolio.android.imquit.task.sync;

import com.dalrolio.android.common.container.StorageApplication;
import com.dalrolio.android.common.task.DaoTask;
import com.dalrolio.android.imquit.db.AddictionDao;
import com.dalrolio.android.imquit.db.AppDatabase;
import com.dalrolio.android.imquit.db.EncourageTable;
import com.dalrolio.android.imquit.db.HistoryTable;
import com.dalrolio.android.imquit.db.ReasonTable;
import com.dalrolio.android.imquit.addiction.DisplayTimeUnit;
import com.dalrolio.android.imquit.addiction.Prefs;
import com.dalrolio.web.imquit.dto.json.response.data.RestoreResponse;

public class RestoreDataTask extends DaoTask<RestoreResponse, Void, Void, AppDatabase>
{
    private final StorageApplication application;

    public RestoreDataTask(StorageApplication application)
    {
        super(application.registerDao(new AppDatabase(application)));
        this.application = application;
    }

    @Override
    protected Void doInBackground(RestoreResponse... params)
    {
        return restoreData(params);
    }

    protected Void restoreData(RestoreResponse... params)
    {
        // Only the first argument is used.
        RestoreResponse response = params[0];

        EncourageTable encourageTable = dao.getEncourageDao();
        AddictionDao addictionTable = dao.getAddictionDao();
        ReasonTable reasonTable = dao.getReasonDao();
        HistoryTable historyTable = dao.getActionDateDao();

        // All deletes run before any insert, so no restored row is removed by a later clear.
        encourageTable.deleteAll();
        historyTable.deleteAll();
        addictionTable.deleteAll();
        reasonTable.deleteAll();

        encourageTable.insertEncourages(response.encourages);
        addictionTable.insertAll(response.addictions);
        reasonTable.insertReasons(response.reasons);
        historyTable.insertHistories(response.histories);

        // Set after the inserts, and without checking that addiction "1" exists in the restored
        // data.
        Prefs.setAddictionId(application, "1");
        Prefs.setTimeUnit(application, DisplayTimeUnit.Hour);
        return null;
    }
}
