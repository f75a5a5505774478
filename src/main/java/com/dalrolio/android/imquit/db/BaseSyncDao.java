/*
 * Shared sync bookkeeping for a local table mirrored on a server. Each row has a local _id, an
 * optional server_side_id and server_side_version, and the del_edit_marker. markDeleted and
 * updateAndMarkEdited record local changes as markers, the query methods collect what must be
 * sent, and updateServerIds and commitDeletes write the results back. Each method wraps its SQL in
 * a DatabaseOperation passed to db.execute or db.executeInTransaction, and targets tableName,
 * which each subclass fixes in its constructor.
 */
package com.dalrolio.android.imquit.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalrolio.android.common.AppInfo;
import com.dalrolio.android.common.database.DatabaseHelper.DatabaseOperation;
import com.dalrolio.android.common.database.SqlPlaceholders;
import com.dalrolio.android.imquit.addiction.Prefs;
import com.dalrolio.web.imquit.dto.json.model.data.VersionsForSync;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// del_edit_marker: 1 = deleted locally, 2 = edited locally, both waiting for sync
public abstract class BaseSyncDao {

    protected final AppDatabase db;
    /**
     * Concatenated into SQL text rather than bound as an argument, so it must be a plain table
     * name.
     */
    protected final String tableName;

    public BaseSyncDao(AppDatabase db, String tableName) {
        this.db = db;
        this.tableName = tableName;
    }

    /**
     * Rows marked deleted always have a server id, because markDeleted removes unsynced rows
     * instead of marking them.
     */
    public List<Long> getPendingDeleteServerIds() {
        return db.executeInTransaction(new DatabaseOperation<List<Long>>() {
            @Override
            public List<Long> run(SQLiteDatabase database) {
                return queryPendingDeleteIds(database);
            }

            public List<Long> queryPendingDeleteIds(SQLiteDatabase database) {
                Cursor cursor = database.query(tableName,
                        new String[]{"server_side_id"}, "del_edit_marker=?",
                        new String[]{String.valueOf(1)}, null, null, null);
                List<Long> result = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    result.add(cursor.getLong(0));
                }
                cursor.close();
                return result;
            }
        });
    }

    /**
     * Keys are local _id values and values are the server ids assigned to them. values and
     * whereArgs are reused across entries; each put overwrites the same key, so nothing carries
     * over from one entry to the next.
     */
    public void updateServerIds(final Map<Integer, Long> serverIds) {
        db.execute(new DatabaseOperation() {
            @Override
            public Object run(SQLiteDatabase database) {
                return applyServerIds(database);
            }

            public Void applyServerIds(SQLiteDatabase database) {
                ContentValues values = new ContentValues();
                String[] whereArgs = new String[1];
                for (Map.Entry<Integer, Long> entry : serverIds.entrySet()) {
                    whereArgs[0] = String.valueOf(entry.getKey());
                    // Several rows may come back as -1, which the unique server id index allows
                    // only once, so those rows are removed here.
                    if (Long.valueOf(-1).equals(entry.getValue())) {
                        database.delete(tableName, "_id=?", whereArgs);
                        continue;
                    }
                    values.put("server_side_id", entry.getValue());
                    database.update(tableName, values, "_id=?", whereArgs);
                }
                // A final pass removes any row still holding -1, a value the loop itself never
                // writes.
                database.delete(tableName, "server_side_id=?",
                        new String[]{String.valueOf(-1)});
                return null;
            }
        });
    }

    /**
     * Finishes a sync: rows marked deleted are removed for good and edited rows lose their marker.
     * Nothing else records these changes, so if this runs before they were sent, they are never
     * reported to the server.
     */
    public void commitDeletes() {
        db.execute(new DatabaseOperation() {
            @Override
            public Object run(SQLiteDatabase database) {
                return applyCommitDeletes(database);
            }

            public Void applyCommitDeletes(SQLiteDatabase database) {
                database.delete(tableName, "del_edit_marker=?",
                        new String[]{String.valueOf(1)});
                ContentValues values = new ContentValues();
                values.put("del_edit_marker", (Integer) null);
                database.update(tableName, values, "del_edit_marker=?",
                        new String[]{String.valueOf(2)});
                return null;
            }
        });
    }

    /**
     * An unsynced row is deleted outright, since the server has no copy. Otherwise the row is
     * marked 1, which also replaces an edit mark of 2; an unknown id changes nothing.
     */
    public void markDeleted(final String id) {
        db.execute(new DatabaseOperation() {
            @Override
            public Object run(SQLiteDatabase database) {
                return applyMarkDeleted(database);
            }

            public Void applyMarkDeleted(SQLiteDatabase database) {
                String[] whereArgs = new String[]{id};
                ContentValues values = new ContentValues();
                values.put("del_edit_marker", 1);
                int result = database.delete(tableName, "_id=? AND server_side_id IS NULL", whereArgs);
                if (result == 0) {
                    database.update(tableName, values, "_id=?", whereArgs);
                }
                return null;
            }
        });
    }

    /**
     * Removes every row without leaving delete markers, so none of these deletions is reported to
     * the server.
     */
    public void deleteAll() {
        db.execute(new DatabaseOperation() {
            @Override
            public Object run(SQLiteDatabase database) {
                return applyDeleteAll(database);
            }

            public Void applyDeleteAll(SQLiteDatabase database) {
                database.delete(tableName, null, null);
                return null;
            }
        });
    }

    /**
     * Writes newValues, then marks the row edited only if it has a server id and no marker yet.
     * That keeps a row marked deleted from turning back into an edit, and leaves unsynced rows
     * unmarked because they have no server copy to edit.
     */
    protected void updateAndMarkEdited(final String id, final ContentValues newValues) {
        db.execute(new DatabaseOperation() {
            @Override
            public Object run(SQLiteDatabase database) {
                return applyUpdateAndMarkEdited(database);
            }

            public Void applyUpdateAndMarkEdited(SQLiteDatabase database) {
                String[] whereArgs = new String[]{id};
                database.update(tableName, newValues, "_id=?", whereArgs);
                ContentValues values = new ContentValues();
                values.put("del_edit_marker", 2);
                database.update(tableName, values,
                        "_id=? AND server_side_id IS NOT NULL AND del_edit_marker IS NULL",
                        whereArgs);
                return null;
            }
        });
    }

    /**
     * Makes every row look new by clearing server id, version and marker on all rows. Rows that
     * were marked deleted become ordinary rows again, and every row now matches server_side_id IS
     * NULL.
     */
    public void resetSyncState() {
        db.execute(new DatabaseOperation() {
            @Override
            public Object run(SQLiteDatabase database) {
                return applyResetSyncState(database);
            }

            public Void applyResetSyncState(SQLiteDatabase database) {
                ContentValues serverIdValues = new ContentValues();
                serverIdValues.put("server_side_id", (Long) null);
                database.update(tableName, serverIdValues, null, null);
                ContentValues versionValues = new ContentValues();
                versionValues.put("server_side_version", (Long) null);
                database.update(tableName, versionValues, null, null);
                ContentValues markerValues = new ContentValues();
                markerValues.put("del_edit_marker", (Integer) null);
                database.update(tableName, markerValues, null, null);
                return null;
            }
        });
    }

    /**
     * Returns the server id and version of every synced row, marked rows included, in ascending
     * server id order.
     */
    public VersionsForSync getSyncVersions() {
        return db.executeInTransaction(new DatabaseOperation<VersionsForSync>() {
            @Override
            public VersionsForSync run(SQLiteDatabase database) {
                return querySyncVersions(database);
            }

            public VersionsForSync querySyncVersions(SQLiteDatabase database) {
                Cursor cursor = database.query(tableName,
                        new String[]{"server_side_id", "server_side_version"}, "server_side_id IS NOT NULL",
                        null, null, null, "server_side_id ASC");
                VersionsForSync result = new VersionsForSync(cursor.getCount());
                while (cursor.moveToNext()) {
                    result.add(cursor.getLong(0), cursor.getInt(1));
                }
                cursor.close();
                return result;
            }
        });
    }

    /**
     * One placeholder is built per id and bound to that id's string form; matching rows are
     * removed whatever their marker.
     */
    public void deleteByServerIds(final List<Long> serverIds) {
        db.execute(new DatabaseOperation() {
            @Override
            public Object run(SQLiteDatabase database) {
                return applyDeleteByServerIds(database);
            }

            public Void applyDeleteByServerIds(SQLiteDatabase database) {
                database.delete(tableName,
                        "server_side_id IN " + SqlPlaceholders.placeholders(serverIds.size()),
                        AppInfo.toStringArray(serverIds));
                return null;
            }
        });
    }

    /**
     * Returns the addiction id stored in Prefs for the database's context.
     */
    protected String getUserKey() {
        return Prefs.getAddictionId(db.getContext());
    }
}
