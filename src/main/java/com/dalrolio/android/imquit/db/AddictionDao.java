/*
 * Reads and writes the addiction table and its sync state, using BaseSyncDao's marker scheme. Row
 * _id 1 is a fixed "Other" entry: insertDefaultCategory creates it, insert and
 * updateCategoryAndName refuse that name, and loadAll leaves it out of its main query and appends
 * it on its own terms. Deleting an addiction handles its action_date rows first, so child rows
 * follow the same pending-delete rules. Each operation runs as a DatabaseOperation passed to
 * db.execute or db.executeInTransaction. getById and loadAll skip rows marked deleted, while
 * getUnsynced and getPendingEdits hand rows to sync as JsonAddiction objects.
 */
package com.dalrolio.android.imquit.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.dalrolio.android.common.AppInfo;
import com.dalrolio.android.common.database.DatabaseHelper.DatabaseOperation;
import com.dalrolio.android.common.database.SqlPlaceholders;
import com.dalrolio.android.imquit.addiction.AddictionType;
import com.dalrolio.android.imquit.addiction.DisplayTimeUnit;
import com.dalrolio.android.imquit.addiction.Prefs;
import com.dalrolio.android.imquit.model.Addiction;
import com.dalrolio.web.imquit.dto.json.model.data.JsonAddiction;

import java.util.ArrayList;
import java.util.List;

public class AddictionDao extends BaseSyncDao {

    public AddictionDao(AppDatabase db) {
        super(db, "addiction");
    }

    /**
     * Handles this addiction's action_date rows before the addiction row. Rows that never reached
     * the server are deleted outright, and synced ones get marker 1 so their removal can be sent.
     * super.markDeleted then applies the same rule to the addiction row, in a second, separate
     * db.execute call.
     */
    @Override
    public void markDeleted(String id) {
        db.execute(new DatabaseOperation() {
            @Override
            public Object run(SQLiteDatabase database) {
                return applyMarkDeleted(database);
            }

            public Void applyMarkDeleted(SQLiteDatabase database) {
                String[] whereArgs = new String[]{id};
                ContentValues values = new ContentValues();
                values.put("del_edit_marker", 1);
                database.delete("action_date", "addiction_id=? AND server_side_id IS NULL", whereArgs);
                database.update("action_date", values, "addiction_id=? AND server_side_id IS NOT NULL", whereArgs);
                return null;
            }
        });
        super.markDeleted(id);
    }

    /**
     * The subquery finds action_date rows through the addiction rows that still hold these server
     * ids. It must therefore run before super.deleteByServerIds removes those rows; in the other
     * order it would match nothing.
     */
    @Override
    public void deleteByServerIds(final List<Long> serverIds) {
        db.execute(new DatabaseOperation() {
            @Override
            public Object run(SQLiteDatabase database) {
                return applyDeleteByServerIds(database);
            }

            public Void applyDeleteByServerIds(SQLiteDatabase database) {
                database.delete("action_date", "addiction_id IN " +
                        "(SELECT _id FROM addiction WHERE server_side_id IN " + SqlPlaceholders.placeholders(serverIds.size()) + ")",
                        AppInfo.toStringArray(serverIds));
                return null;
            }
        });
        super.deleteByServerIds(serverIds);
    }

    /**
     * Returns null when no row has this _id or the row is marked deleted (1); rows marked edited
     * (2) are still returned. The IS NULL test is needed because in SQL NULL<>1 is not true, so
     * unmarked rows would otherwise be dropped. _id is the primary key, so the loop sees at most
     * one row.
     */
    public Addiction getById(final String id) {
        return db.executeInTransaction(new DatabaseOperation<Addiction>() {
            @Override
            public Addiction run(SQLiteDatabase database) {
                return queryById(database);
            }

            public Addiction queryById(SQLiteDatabase database) {
                Addiction addiction = null;
                Cursor cursor = database.query(tableName,
                        new String[]{"_id", "category", "name", "time_unit", "recordAmount", "cost"},
                        "_id=? AND (del_edit_marker IS NULL OR del_edit_marker<>?)",
                        new String[]{id, String.valueOf(1)}, null, null, null);
                while (cursor.moveToNext()) {
                    addiction = new Addiction(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                            cursor.getInt(3), cursor.getInt(4) == 1, cursor.getFloat(5));
                }
                cursor.close();
                return addiction;
            }
        });
    }

    public List<Addiction> loadAll(final boolean forceNetUpdate) {
        // Computed before the transaction starts; below it is compared with 1 to decide whether
        // Other is included.
        final Integer otherHistoryCount = db.getActionDateDao().countHistories("1");
        return db.executeInTransaction(new DatabaseOperation<List<Addiction>>() {
            @Override
            public List<Addiction> run(SQLiteDatabase database) {
                return queryAll(database);
            }

            public List<Addiction> queryAll(SQLiteDatabase database) {
                // Row 1 is excluded here and only added by addOtherIfMissing, so it can never
                // appear twice.
                Cursor cursor = database.query(tableName,
                        new String[]{"_id", "category", "name", "time_unit", "recordAmount", "cost"},
                        "_id<>? AND (del_edit_marker IS NULL OR del_edit_marker<>?)",
                        new String[]{"1", String.valueOf(1)}, null, null, null);
                int rowCount = cursor.getCount();
                // One extra slot leaves room for Other.
                List<Addiction> result = new ArrayList<>(rowCount + 1);
                while (cursor.moveToNext()) {
                    result.add(new Addiction(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                            cursor.getInt(3), cursor.getInt(4) == 1, cursor.getFloat(5)));
                }
                cursor.close();
                // "Other" is appended last in any of these cases: there are no other addictions,
                // otherHistoryCount is above 1, it is the addiction selected in Prefs, or
                // forceNetUpdate is set.
                boolean includeOther = rowCount <= 0
                        || otherHistoryCount > 1
                        || Prefs.getAddictionId(db.getContext()).equals("1");
                if (forceNetUpdate || includeOther) {
                    addOtherIfMissing(database, result);
                }
                return result;
            }

            // Reads row 1 without the deleted filter. Category and name come from
            // AddictionType.Other and the literal "Other", not from the stored columns; only the
            // time unit, recordAmount and cost come from the row. If row 1 does not exist, nothing
            // is added.
            private void addOtherIfMissing(SQLiteDatabase database, List<Addiction> result) {
                Cursor cursor = database.query(tableName,
                        new String[]{"time_unit", "recordAmount", "cost"},
                        "_id=?", new String[]{"1"}, null, null, null);
                if (cursor.getCount() > 0) {
                    cursor.moveToNext();
                    result.add(new Addiction(Integer.valueOf("1"),
                            AddictionType.Other.getKey(), "Other",
                            cursor.getInt(0), cursor.getInt(1) == 1,
                            cursor.getFloat(2)));
                }
                cursor.close();
            }
        });
    }

    public Integer insert(final String category, final String name, final DisplayTimeUnit timeUnit,
                          final Boolean recordAmount, final Float cost) {
        // "Other" is reserved for row 1, so that name in any letter case is refused with -1 and
        // the database is not touched. SQLiteDatabase.insert also returns -1 when it fails, so -1
        // covers both cases; otherwise the result is the new _id.
        if ("Other".equalsIgnoreCase(name)) {
            return -1;
        } else {
            return db.execute(new DatabaseOperation<Integer>() {
                @Override
                public Integer run(SQLiteDatabase database) {
                    return applyInsert(database);
                }

                // New rows have no server_side_id, which is how getUnsynced finds them later.
                public Integer applyInsert(SQLiteDatabase database) {
                    ContentValues values = new ContentValues();
                    values.put("category", category);
                    values.put("name", name);
                    values.put("time_unit", timeUnit.getDbValue());
                    values.put("recordAmount", recordAmount);
                    values.put("cost", cost);
                    return (int) database.insert(tableName, null, values);
                }
            });
        }
    }

    public void updateCategoryAndName(String id, String newCategory, String newName) {
        // Row 1 keeps its category and name, but its time unit, recordAmount and cost may still
        // change. As in insert, no other row may take the name "Other" in any letter case.
        if (!"1".equals(id) && !"Other".equalsIgnoreCase(newName)) {
            ContentValues values = new ContentValues();
            values.put("category", newCategory);
            values.put("name", newName);
            super.updateAndMarkEdited(id, values);
        }
    }

    /**
     * This and the other single-field updates go through updateAndMarkEdited, so a row that is
     * already synced gets flagged for upload.
     */
    public void updateTimeUnit(String id, DisplayTimeUnit newTimeUnit) {
        ContentValues values = new ContentValues();
        values.put("time_unit", newTimeUnit.getDbValue());
        super.updateAndMarkEdited(id, values);
    }

    public void updateRecordAmount(String id, Boolean newRecordAmount) {
        ContentValues values = new ContentValues();
        // Stored as 1 or 0 because every read turns this column into a boolean by comparing getInt
        // with 1.
        values.put("recordAmount", newRecordAmount ? 1 : 0);
        super.updateAndMarkEdited(id, values);
    }

    public void updateCost(String id, Float newCost) {
        ContentValues values = new ContentValues();
        values.put("cost", newCost);
        super.updateAndMarkEdited(id, values);
    }

    /**
     * Returns every row without a server_side_id, row 1 included, with -1 for server id and
     * version because the server has assigned neither yet. Rows deleted before their first sync do
     * not appear, since markDeleted removes them instead of marking them.
     */
    public List<JsonAddiction> getUnsynced() {
        return db.executeInTransaction(new DatabaseOperation<List<JsonAddiction>>() {
            @Override
            public List<JsonAddiction> run(SQLiteDatabase database) {
                return queryUnsynced(database);
            }

            public List<JsonAddiction> queryUnsynced(SQLiteDatabase database) {
                // The columns are given as one comma-joined string, which SQLite takes as the
                // select list, so indexes 0 to 5 follow that order.
                Cursor cursor = database.query(tableName,
                        new String[]{"_id, category, name, time_unit, recordAmount, cost"},
                        "server_side_id IS NULL", null, null, null, null);
                List<JsonAddiction> result = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    result.add(new JsonAddiction(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                            cursor.getInt(3), cursor.getInt(4) == 1, cursor.getFloat(5),
                            -1L, -1));
                }
                cursor.close();
                return result;
            }
        });
    }

    /**
     * Returns rows marked 2. updateAndMarkEdited only sets that mark on rows with a
     * server_side_id, so each result carries the server id and version the server needs in order
     * to match the edit.
     */
    public List<JsonAddiction> getPendingEdits() {
        return db.executeInTransaction(new DatabaseOperation<List<JsonAddiction>>() {
            @Override
            public List<JsonAddiction> run(SQLiteDatabase database) {
                return queryPendingEdits(database);
            }

            public List<JsonAddiction> queryPendingEdits(SQLiteDatabase database) {
                Cursor cursor = database.query(tableName,
                        new String[]{"_id", "category", "name", "time_unit", "recordAmount", "cost", "server_side_id", "server_side_version"},
                        "del_edit_marker=?", new String[]{String.valueOf(2)}, null, null, null);
                List<JsonAddiction> result = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    result.add(new JsonAddiction(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                            cursor.getInt(3), cursor.getInt(4) == 1, cursor.getFloat(5),
                            cursor.getLong(6), cursor.getInt(7)));
                }
                cursor.close();
                return result;
            }
        });
    }

    /**
     * Writes rows received from the server, keyed by their client_side_id. SQLiteDatabase.insert
     * returns -1 instead of throwing when a constraint fails, so a row whose _id or server_side_id
     * already exists is skipped without notice.
     */
    public void insertAll(final List<JsonAddiction> addictions) {
        db.execute(new DatabaseOperation() {
            @Override
            public Object run(SQLiteDatabase database) {
                return applyInsertAll(database);
            }

            public Void applyInsertAll(SQLiteDatabase database) {
                for(JsonAddiction addiction : addictions) {
                    insertRow(database, addiction);
                }
                return null;
            }
        });
    }

    /**
     * del_edit_marker is never set, so each row written here starts with no pending delete or
     * edit.
     */
    private void insertRow(SQLiteDatabase database, JsonAddiction addiction) {
        ContentValues values = new ContentValues();
        values.put("_id", addiction.client_side_id);
        values.put("category", addiction.category);
        values.put("name", addiction.name);
        values.put("time_unit", addiction.time_unit);
        values.put("recordAmount", addiction.recordAmount);
        values.put("cost", addiction.cost);
        values.put("server_side_id", addiction.server_side_id);
        values.put("server_side_version", addiction.server_side_version);
        database.insert(tableName, null, values);
    }

    /**
     * Replaces a row by deleting any row with the same _id and inserting afresh, so any local
     * marker on that row is lost. Entries are applied in order, so a later entry with the same
     * client_side_id replaces an earlier one.
     */
    public void upsertAll(final List<JsonAddiction> addictions) {
        db.execute(new DatabaseOperation() {
            @Override
            public Object run(SQLiteDatabase database) {
                return applyUpsertAll(database);
            }

            public Void applyUpsertAll(SQLiteDatabase database) {
                for(JsonAddiction addiction : addictions) {
                    String[] client_id_arg = new String[]{String.valueOf(addiction.client_side_id)};
                    if (DatabaseUtils.queryNumEntries(database, tableName,
                            "_id=?", client_id_arg) > 0) {
                        database.delete(tableName, "_id=?", client_id_arg);
                    }
                    insertRow(database, addiction);
                }
                return null;
            }
        });
    }

    /**
     * Creates fixed row 1 (Other, time unit Hour, no amount, cost 0) without a server_side_id. It
     * runs directly on the given database rather than through db.execute.
     */
    void insertDefaultCategory(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("_id", 1);
        values.put("category", AddictionType.Other.getKey());
        values.put("name", "Other");
        values.put("time_unit", DisplayTimeUnit.Hour.getDbValue());
        values.put("recordAmount", 0);
        values.put("cost", 0);
        db.insert(tableName, null, values);
    }

    void createTable(SQLiteDatabase db) {
        // AUTOINCREMENT stops SQLite from reusing the _id of a deleted row for a new one.
        db.execSQL(new StringBuilder()
                .append("CREATE TABLE ")
                .append(tableName)
                .append(" (")
                .append("_id INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("category TEXT,")
                .append("name TEXT,")
                .append("time_unit INTEGER,")
                .append("recordAmount INTEGER DEFAULT 0,")
                .append("cost REAL DEFAULT 0,")
                .append("server_side_id INTEGER,")
                .append("server_side_version INTEGER,")
                .append("del_edit_marker INTEGER")
                .append(");")
                .toString());
        // SQLite treats NULLs as distinct in a unique index, so any number of unsynced rows may
        // coexist while each real server id appears at most once.
        db.execSQL("CREATE UNIQUE INDEX index_addiction_server_side_id ON " +
                tableName + "(server_side_id);");
    }
}
