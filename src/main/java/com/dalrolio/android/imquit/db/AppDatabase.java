/*
 * Opens the app's SQLite database at schema version 5 and owns one helper for each of the reason,
 * addiction, history and encourage tables, all built around this same object. A new database goes
 * through onCreate, which creates the four tables with their default rows and resets the
 * selected-addiction and time-unit preferences. An older file goes through onUpgrade, which adds
 * tables, columns and indexes step by step up to version 5. Callers then reach each table through
 * its getter.
 */
package com.dalrolio.android.imquit.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalrolio.android.common.database.DatabaseHelper;
import com.dalrolio.android.imquit.addiction.DisplayTimeUnit;
import com.dalrolio.android.imquit.addiction.Prefs;

public class AppDatabase extends DatabaseHelper {

    /**
     * Each helper is given this instance in the constructor, so all four reach the database
     * through the same helper.
     */
    private final EncourageTable encourageDao;
    private final ReasonTable reasonDao;
    private final HistoryTable actionDateDao;
    private final AddictionDao addictionDao;

    public AppDatabase(Context context) {
        super(context, "imquit", 5);
        encourageDao = new EncourageTable(this);
        reasonDao = new ReasonTable(this);
        actionDateDao = new HistoryTable(this);
        addictionDao = new AddictionDao(this);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only for a new database; each init method creates one table and fills its default
        // rows, and initAddiction also rewrites two preferences.
        initReason(db);
        initAddiction(db);
        initActionDate(db);
        initEncourage(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The blocks have no else, so each runs whenever the stored version is below its number,
        // and a version 1 file goes through all four in order. Every existing history row is given
        // reason 1, the "Other" row that initReason inserts.
        if (oldVersion < 2) {
            initReason(db);
            db.execSQL("ALTER TABLE action_date ADD COLUMN reason_id INTEGER;");
            db.execSQL("UPDATE action_date SET reason_id=1");
        }
        if (oldVersion < 3) {
            initEncourage(db);
            initAddiction(db);
            // Existing history is given addiction 1, the same id that initAddiction stores as the
            // selected addiction.
            db.execSQL("ALTER TABLE action_date ADD COLUMN " + "addiction_id INTEGER;");
            db.execSQL("UPDATE action_date SET addiction_id=1");
        }
        if (oldVersion < 4) {
            db.execSQL("ALTER TABLE action_date ADD COLUMN server_side_id INTEGER;");
            db.execSQL("ALTER TABLE action_date ADD COLUMN del_edit_marker INTEGER;");
            db.execSQL("ALTER TABLE reason ADD COLUMN " + "server_side_id INTEGER;");
            db.execSQL("ALTER TABLE reason ADD COLUMN del_edit_marker INTEGER;");
            db.execSQL("ALTER TABLE encourage ADD COLUMN server_side_id INTEGER;");
            db.execSQL("ALTER TABLE encourage ADD COLUMN del_edit_marker INTEGER;");
            db.execSQL("ALTER TABLE addiction ADD COLUMN server_side_id INTEGER;");
            db.execSQL("ALTER TABLE addiction ADD COLUMN del_edit_marker INTEGER;");
            // Default encouragements go in only when the table is empty, so a file that already
            // has rows keeps them unchanged.
            Cursor cursor = db.query("encourage", new String[]{"_id"}, null, null, null, null, null);
            if (cursor.getCount() == 0) {
                encourageDao.insertDefaultEncourage(db);
            }
            cursor.close();
        }
        if (oldVersion < 5) {
            db.execSQL("ALTER TABLE addiction ADD COLUMN time_unit INTEGER;");
            // The y-unit preference is converted to a DisplayTimeUnit, written into every
            // addiction row, and then saved again through setTimeUnit.
            final DisplayTimeUnit timeUnit = DisplayTimeUnit.fromStorageValue(Prefs.getYUnit(context));
            db.execSQL("UPDATE addiction SET time_unit=" + timeUnit.getDbValue());
            Prefs.setTimeUnit(context, timeUnit);
            db.execSQL("ALTER TABLE action_date ADD COLUMN server_side_version INTEGER;");
            db.execSQL("ALTER TABLE reason ADD COLUMN server_side_version INTEGER;");
            db.execSQL("ALTER TABLE encourage ADD COLUMN server_side_version INTEGER;");
            db.execSQL("ALTER TABLE addiction ADD COLUMN server_side_version INTEGER;");
            // SQLite treats NULLs as distinct in a unique index, so the many rows without a
            // server_side_id do not conflict; only two rows with the same server id do.
            db.execSQL("CREATE UNIQUE INDEX index_history_server_side_id " + "ON action_date(server_side_id);");
            db.execSQL("CREATE UNIQUE INDEX index_reason_server_side_id ON reason(server_side_id);");
            db.execSQL("CREATE UNIQUE INDEX index_encourage_server_side_id ON encourage(server_side_id);");
            db.execSQL("CREATE UNIQUE INDEX index_addiction_server_side_id ON addiction(server_side_id);");
            // The column defaults fill existing rows: each history row gets an amount of 1, and
            // each addiction gets recordAmount 0 and cost 0.
            db.execSQL("ALTER TABLE action_date ADD COLUMN amount INTEGER DEFAULT 1;");
            db.execSQL("ALTER TABLE addiction ADD COLUMN recordAmount INTEGER DEFAULT 0;");
            db.execSQL("ALTER TABLE addiction ADD COLUMN cost REAL DEFAULT 0;");
        }
    }

    private void initActionDate(SQLiteDatabase db) {
        actionDateDao.createTable(db);
        actionDateDao.insertDefaultHistory(db);
    }

    private void initReason(SQLiteDatabase db) {
        reasonDao.createReasonTable(db);
        reasonDao.insertDefaultReason(db);
    }

    private void initEncourage(SQLiteDatabase db) {
        encourageDao.createTable(db);
        encourageDao.insertDefaultEncourage(db);
    }

    private void initAddiction(SQLiteDatabase db) {
        addictionDao.createTable(db);
        addictionDao.insertDefaultCategory(db);
        // Sets the selected addiction to id 1 and the display unit to Hour; version 3 upgrades
        // reach this too, through initAddiction.
        Prefs.setAddictionId(context, "1");
        Prefs.setTimeUnit(context, DisplayTimeUnit.Hour);
    }

    public EncourageTable getEncourageDao() {
        return encourageDao;
    }

    public ReasonTable getReasonDao() {
        return reasonDao;
    }

    public HistoryTable getActionDateDao() {
        return actionDateDao;
    }

    public AddictionDao getAddictionDao() {
        return addictionDao;
    }
}
