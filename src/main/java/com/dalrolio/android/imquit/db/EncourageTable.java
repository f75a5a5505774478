/*
 * Keeps the encouragement messages in the "encourage" table and tracks their sync state with a
 * server. Each public method wraps its SQL in a DatabaseOperation whose run delegates to a named
 * helper, and hands it to the AppDatabase's execute or executeInTransaction. Sync state lives in
 * two columns: server_side_id stays NULL until the server knows the row, and del_edit_marker is 1
 * for rows hidden as deleted and 2 for edited rows. Local reads and the sync reads filter on these
 * columns. Server data comes back through insertEncourages or upsertEncourages, which write rows
 * with the marker left NULL.
 */
package com.dalrolio.android.imquit.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.dalrolio.android.common.database.DatabaseHelper.DatabaseOperation;
import com.dalrolio.android.imquit.R;
import com.dalrolio.android.imquit.model.IdLabel;
import com.dalrolio.web.imquit.dto.json.model.data.JsonEncourage;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 励ましメッセージのテーブル
 */
public class EncourageTable extends BaseSyncDao {

    /**
     * Fixes the inherited tableName, used by every query here, to "encourage".
     */
    public EncourageTable(AppDatabase db) {
        super(db, "encourage");
    }

    public IdLabel getRandomEncourage() {
        List<IdLabel> list = getLocalEncourages();
        int size = list.size();
        // An empty list returns null instead of reaching nextInt, because nextInt(0) throws
        // IllegalArgumentException.
        if(size == 0) {
            return null;
        } else {
            Random random = new Random();
            // Picks uniformly by position: with three visible messages, nextInt(3) yields 0, 1 or
            // 2.
            int index = random.nextInt(size);
            return list.get(index);
        }
    }

    public List<IdLabel> getLocalEncourages() {
        return db.executeInTransaction(new DatabaseOperation<List<IdLabel>>() {
            @Override
            public List<IdLabel> run(SQLiteDatabase db) {
                return readLocal(db);
            }
            public List<IdLabel> readLocal(SQLiteDatabase db) {
                // The IS NULL branch is needed because NULL<>1 evaluates to NULL, not true, so
                // rows that never got a marker would otherwise be dropped; only rows marked 1
                // (deleted) are left out.
                Cursor c = db.query(
                        tableName,
                        new String[] {
                                "_id",
                                "encourageText"
                        },
                        "del_edit_marker IS NULL OR del_edit_marker<>?",
                        new String[]{String.valueOf(1)},
                        null,
                        null,
                        null);

                List<IdLabel> encourages = new ArrayList<>(c.getCount());
                while(c.moveToNext()) {
                    // Column 0 is _id and column 1 the text, matching the projection order above.
                    IdLabel encourage = new IdLabel(c.getInt(0), c.getString(1));
                    encourages.add(encourage);
                }
                c.close();

                return encourages;
            }
        });
    }

    /**
     * Only the text is written, so _id comes from AUTOINCREMENT and both server_side_id and
     * del_edit_marker start NULL, which makes the new row appear in getUnsyncedEncourages.
     * SQLiteDatabase.insert reports failure as -1, and the row id is narrowed to int.
     */
    public Integer addEncourage(final String text) {
        return db.execute(new DatabaseOperation<Integer>() {
            @Override
            public Integer run(SQLiteDatabase db) {
                return insertText(db);
            }
            public Integer insertText(SQLiteDatabase db) {
                ContentValues values = new ContentValues();
                values.put("encourageText", text);
                return (int)db.insert(tableName, null, values);
            }
        });
    }

    /**
     * Only encourageText changes; the row chosen by id and the new values go to the base class's
     * updateAndMarkEdited.
     */
    public void updateEncourage(String id, String text) {
        ContentValues values = new ContentValues();
        values.put("encourageText", text);
        super.updateAndMarkEdited(id, values);
    }

    public List<JsonEncourage> getUnsyncedEncourages() {
        return db.executeInTransaction(new DatabaseOperation<List<JsonEncourage>>() {
            @Override
            public List<JsonEncourage> run(SQLiteDatabase db) {
                return readUnsynced(db);
            }
            // A NULL server_side_id means the row has never reached the server. The marker is not
            // filtered here, so such rows are returned whatever their marker holds.
            public List<JsonEncourage> readUnsynced(SQLiteDatabase db) {
                Cursor c = db.query(
                        tableName,
                        new String[]{"_id, encourageText"},
                        "server_side_id IS NULL",
                        null,
                        null,
                        null,
                        null);
                List<JsonEncourage> encouragesToSync = new ArrayList<>(c.getCount());
                while (c.moveToNext()) {
                    // -1L and -1 fill the server id and version slots, since no server values
                    // exist yet for these rows.
                    JsonEncourage encourage = new JsonEncourage(
                            c.getInt(0),
                            c.getString(1),
                            -1L,
                            -1);
                    encouragesToSync.add(encourage);
                }
                c.close();
                return encouragesToSync;
            }
        });
    }

    public List<JsonEncourage> getModifiedEncourages() {
        return db.executeInTransaction(new DatabaseOperation<List<JsonEncourage>>() {
            @Override
            public List<JsonEncourage> run(SQLiteDatabase db) {
                return readModified(db);
            }
            // Rows marked 2 were edited after reaching the server, so they also carry
            // server_side_id and server_side_version for the server to match them.
            public List<JsonEncourage> readModified(SQLiteDatabase db) {
                Cursor c = db.query(
                        tableName,
                        new String[]{"_id", "encourageText", "server_side_id", "server_side_version"},
                        "del_edit_marker=?",
                        new String[]{String.valueOf(2)},
                        null,null,null
                );

                List<JsonEncourage> encouragesToSync = new ArrayList<>(c.getCount());
                while (c.moveToNext()) {
                    JsonEncourage encourage = new JsonEncourage(
                            c.getInt(0),
                            c.getString(1),
                            c.getLong(2),
                            c.getInt(3));
                    encouragesToSync.add(encourage);
                }
                c.close();
                return encouragesToSync;
            }
        });
    }

    /**
     * Inserts each server row under its own client id without checking for an existing row;
     * upsertEncourages is the variant for ids that may already be present.
     */
    public void insertEncourages(final List<JsonEncourage> encouragesFromServer) {
        db.execute(new DatabaseOperation() {
            @Override
            public Object run(SQLiteDatabase db) {
                return insertAll(db);
            }
            public Void insertAll(SQLiteDatabase db) {
                for(JsonEncourage encourage : encouragesFromServer) {
                    insertEncourageRow(db, encourage);
                }
                return null;
            }
        });
    }

    /**
     * Leaves del_edit_marker unset (NULL), so a row written with a server_side_id appears in
     * neither the unsynced nor the modified lists.
     */
    private void insertEncourageRow(SQLiteDatabase db, JsonEncourage encourage) {
        ContentValues cv = new ContentValues();
        cv.put("_id", encourage.client_side_id);
        cv.put("encourageText", encourage.encourageText);
        cv.put("server_side_id", encourage.server_side_id);
        cv.put("server_side_version", encourage.server_side_version);
        db.insert(tableName, null, cv);
    }

    public void upsertEncourages(final List<JsonEncourage> encouragesFromServer) {
        db.execute(new DatabaseOperation() {
            @Override
            public Object run(SQLiteDatabase db) {
                return replaceAll(db);
            }
            // An existing row with the same _id is deleted and then reinserted from the server
            // data. Any local del_edit_marker on that id is therefore dropped.
            public Void replaceAll(SQLiteDatabase db) {
                for(JsonEncourage encourage : encouragesFromServer) {
                    String clientSideId = String.valueOf(encourage.client_side_id);
                    if (DatabaseUtils.queryNumEntries(db, tableName, "_id=?", new String[]{clientSideId}) > 0) {
                        db.delete(tableName, "_id=?", new String[]{clientSideId});
                    }
                    insertEncourageRow(db, encourage);
                }
                return null;
            }
        });
    }

    void insertDefaultEncourage(SQLiteDatabase db) {
        ContentValues defaults = new ContentValues();
        defaults.put("_id", 1);
        // The text comes from the app's string resources through this.db, the AppDatabase, because
        // the db parameter is the raw SQLiteDatabase.
        defaults.put("encourageText", this.db.getContext().getString(R.string.defaultEncourage1));
        db.insert(tableName, null, defaults);
    }

    void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + tableName + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "encourageText TEXT," +
                "server_side_id INTEGER," +
                "server_side_version INTEGER," +
                "del_edit_marker INTEGER" +
                ");");

        // SQLite treats NULLs as distinct in a unique index, so any number of unsynced rows can
        // share a NULL server_side_id while server ids stay unique.
        db.execSQL("CREATE UNIQUE INDEX index_encourage_server_side_id ON " + tableName + "(server_side_id);");
    }
}
