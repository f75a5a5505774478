/*
 * Keeps the reason table and keeps history rows in action_date pointing at a reason that still
 * exists. A built-in row named "Other" (id 1 when insertDefaultReason creates it) is the fallback:
 * deleting a reason moves its history onto it, the count list puts it last, and adding or renaming
 * to that name is refused. For syncing, getUnsyncedReasons and getDeletedReasons read rows out as
 * JsonReason, while insertReasons and replaceReasons write server rows back, keyed by client id. A
 * del_edit_marker of 1 hides a row from both count queries.
 */
package com.dalrolio.android.imquit.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.text.format.DateFormat;

import com.dalrolio.android.common.AppInfo;
import com.dalrolio.android.common.database.DatabaseHelper;
import com.dalrolio.android.common.database.SqlPlaceholders;
import com.dalrolio.android.imquit.addiction.Prefs;
import com.dalrolio.android.imquit.model.StoredEntry;
import com.dalrolio.android.imquit.model.Tally;
import com.dalrolio.android.imquit.view.pageSelector.GroupingMode;
import com.dalrolio.web.imquit.dto.json.model.data.JsonReason;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ReasonTable extends BaseSyncDao {

    public ReasonTable(AppDatabase db) {
        super(db, "reason");
    }

    @Override
    public void markDeleted(final String rowIdAsString) {
        db.execute(new DatabaseHelper.DatabaseOperation() {
            @Override
            public Object run(SQLiteDatabase transactionDb) {
                return reassignActionDates(transactionDb);
            }

            // Marker 2 has to be written while the rows still carry the deleted reason's id,
            // because after the second update they hold the "Other" id and can no longer be picked
            // out. Rows that already have a marker keep it. Example: reason 7 is deleted and
            // "Other" is 1; a synced row of reason 7 gets marker 2 and reason 1, while an unsynced
            // one only gets reason 1.
            public Void reassignActionDates(SQLiteDatabase db) {
                final String[] selectionArgs = new String[] { rowIdAsString };
                // synced history rows of this reason get the edit marker, then move to "Other"
                final ContentValues values = new ContentValues();
                values.put("del_edit_marker", 2);
                db.update("action_date", values,
                        "reason_id=? AND server_side_id IS NOT NULL AND del_edit_marker IS NULL",
                        selectionArgs);
                int otherReasonId = getOtherReasonId(db);
                values.clear();
                values.put("reason_id", otherReasonId);
                db.update("action_date", values, "reason_id=?", selectionArgs);
                return null;
            }
        });

        super.markDeleted(rowIdAsString);
    }

    @Override
    public void deleteByServerIds(final List<Long> serverSideIds) {
        db.execute(new DatabaseHelper.DatabaseOperation() {
            @Override
            public Object run(SQLiteDatabase transactionDb) {
                return reassignActionDates(transactionDb);
            }

            public Void reassignActionDates(SQLiteDatabase db) {
                int otherReasonId = getOtherReasonId(db);
                ContentValues values = new ContentValues();
                values.put("reason_id", otherReasonId);
                // This runs before super.deleteByServerIds, so the subquery sees the reason rows
                // as they were before that call. There is one placeholder for each id in the list,
                // and unlike markDeleted, no history row gets a marker.
                db.update("action_date", values,
                        "reason_id IN(SELECT _id FROM reason WHERE server_side_id IN "
                                + SqlPlaceholders.placeholders(serverSideIds.size()) + ")",
                        AppInfo.toStringArray(serverSideIds));
                return null;
            }
        });

        super.deleteByServerIds(serverSideIds);
    }

    /**
     * Finds the fallback row by name, not by id 1, and expects that row to exist as
     * insertDefaultReason creates it. addReason and updateReason both refuse the name.
     */
    private int getOtherReasonId(SQLiteDatabase db) {
        Cursor reasonQuery = db.query(tableName, new String[] { "_id" }, "reason=?",
                new String[] { "Other" }, null, null, null);
        reasonQuery.moveToNext();
        int otherReasonId = reasonQuery.getInt(0);
        reasonQuery.close();
        return otherReasonId;
    }

    /**
     * Counts history across all addictions. The LEFT JOIN keeps reasons with no history at a count
     * of 0, because COUNT(a.reason_id) skips the unmatched NULLs. "Other" and rows with marker 1,
     * reasons and history alike, are left out of the query.
     */
    public List<StoredEntry> getReasonCounts() {
        return db.executeInTransaction(new DatabaseHelper.DatabaseOperation<List<StoredEntry>>() {
            @Override
            public List<StoredEntry> run(SQLiteDatabase transactionDb) {
                return queryReasonCounts(transactionDb);
            }

            public List<StoredEntry> queryReasonCounts(SQLiteDatabase db) {
                SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
                queryBuilder.setTables(tableName + " r LEFT JOIN action_date a ON r._id=a.reason_id"
                        + " AND (a.del_edit_marker IS NULL OR a.del_edit_marker<>?)");
                // Placeholders bind in the order they appear in the final SQL, and the join text
                // comes before the WHERE clause. So the first "1" goes to the join, and "Other"
                // and the second "1" go to the WHERE.
                Cursor query = queryBuilder.query(db,
                        new String[] { "r._id", "r.reason", "COUNT(a.reason_id)" },
                        "r.reason<>? AND (r.del_edit_marker IS NULL OR r.del_edit_marker<>?)",
                        new String[] { String.valueOf(1), "Other", String.valueOf(1) },
                        "r._id", null, null);

                // The one extra slot is for the "Other" entry that is added after sorting.
                List<StoredEntry> reasonCounts = new ArrayList<>(query.getCount() + 1);
                while (query.moveToNext()) {
                    int reasonId = query.getInt(0);
                    String reason = query.getString(1);
                    int count = query.getInt(2);
                    reasonCounts.add(new StoredEntry(reasonId, reason, count));
                }
                query.close();
                Collections.sort(reasonCounts, new Comparator<StoredEntry>() {
                    public int compare(StoredEntry first, StoredEntry second) {
                        return compareByCount(first, second);
                    }

                    public int compareByCount(StoredEntry first, StoredEntry second) {
                        // Negating the difference sorts by count from high to low;
                        // Collections.sort is stable, so equal counts keep the order the cursor
                        // returned.
                        return -(first.getCount() - second.getCount());
                    }
                });

                int otherReasonId = getOtherReasonId(db);
                // "Other" is added after sorting with a count of 0, whatever history it has, so it
                // always ends the list.
                reasonCounts.add(new StoredEntry(otherReasonId, "Other", 0));
                return reasonCounts;
            }
        });
    }

    public Tally getReasonStats(final Calendar month, final GroupingMode groupMode) {
        return db.executeInTransaction(new DatabaseHelper.DatabaseOperation<Tally>() {
            @Override
            public Tally run(SQLiteDatabase transactionDb) {
                return queryReasonStats(transactionDb);
            }

            // Counts the selected addiction's history for each reason name and leaves out marker 1
            // rows. Unlike getReasonCounts, "Other" is included, and reasons with no history do
            // not show up, because the join starts from action_date.
            public Tally queryReasonStats(SQLiteDatabase db) {
                Tally tally = new Tally();
                SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
                queryBuilder.setTables("action_date a LEFT JOIN " + tableName + " r ON a.reason_id=r._id");
                String selection = "a.addiction_id=? AND (a.del_edit_marker IS NULL OR a.del_edit_marker<>?)";
                List<String> selectionArgs = new ArrayList<>();
                final String addictionId = Prefs.getAddictionId(ReasonTable.this.db.getContext());
                selectionArgs.add(addictionId);
                selectionArgs.add(String.valueOf(1));
                // A null month or GroupingMode.ALL adds no date filter, and neither does any mode
                // the switch does not list. Each case formats the calendar with the same pattern
                // that strftime applies to the stored actionDate in local time; for MONTH, for
                // instance, only rows whose yyyy-MM string equals the calendar's match.
                if (month != null && !groupMode.equals(GroupingMode.ALL)) {
                    switch(groupMode) {
                        case MONTH:
                            selection += " AND strftime('%Y-%m', actionDate, 'localtime')=?";
                            selectionArgs.add(DateFormat.format("yyyy-MM", month).toString());
                            break;
                        case DAY:
                            selection += " AND strftime('%Y-%m-%d', actionDate, 'localtime')=?";
                            selectionArgs.add(DateFormat.format("yyyy-MM-dd", month).toString());
                            break;
                        case YEAR:
                            selection += " AND strftime('%Y', actionDate, 'localtime')=?";
                            selectionArgs.add(DateFormat.format("yyyy", month).toString());
                            break;
                        default:
                            break;
                    }
                }
                // Grouping is by reason text, so two reason rows with the same name are added up
                // in one entry. COUNT(reason) skips NULL, so history whose reason row is missing
                // forms a NULL-named group with a count of 0.
                final Cursor cursor = queryBuilder.query(db, new String[] { "reason", "COUNT(reason)" }, selection,
                        selectionArgs.toArray(new String[selectionArgs.size()]), "reason", null, null);
                while (cursor.moveToNext()) {
                    tally.add(cursor.getString(0), cursor.getInt(1));
                }
                cursor.close();
                return tally;
            }
        });
    }

    public Integer addReason(final String reason) {
        // Returns -1 without inserting anything. db.insert also returns -1 when the insert fails,
        // so callers get the same value in both cases.
        if ("Other".equals(reason)) {
            return -1;
        }
        return db.execute(new DatabaseHelper.DatabaseOperation<Integer>() {
            @Override
            public Integer run(SQLiteDatabase transactionDb) {
                return insertReason(transactionDb);
            }

            public Integer insertReason(SQLiteDatabase db) {
                ContentValues values = new ContentValues();
                values.put("reason", reason);
                return (int) db.insert(tableName, null, values);
            }
        });
    }

    public void updateReason(String rowIdAsString, String newName) {
        // A rename to "Other" is ignored without any notice, so this path cannot create a second
        // row with that name.
        if (!"Other".equals(newName)) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("reason", newName);
            updateAndMarkEdited(rowIdAsString, contentValues);
        }
    }

    public List<JsonReason> getUnsyncedReasons() {
        return db.executeInTransaction(new DatabaseHelper.DatabaseOperation<List<JsonReason>>() {
            @Override
            public List<JsonReason> run(SQLiteDatabase transactionDb) {
                return queryUnsynced(transactionDb);
            }

            public List<JsonReason> queryUnsynced(SQLiteDatabase db) {
                // Selects every row with no server id, whatever its marker is, including the
                // built-in "Other" row, which insertDefaultReason stores with a NULL
                // server_side_id. The single "_id, reason" string still gives two columns, read at
                // indexes 0 and 1.
                Cursor reasonCursor = db.query(
                        tableName,
                        new String[] { "_id, reason" },
                        "server_side_id IS NULL",
                        null, null, null, null);
                final List<JsonReason> jsonReasonList = new ArrayList<JsonReason>(reasonCursor.getCount());
                while (reasonCursor.moveToNext()) {
                    final JsonReason jsonReason = new JsonReason(
                            reasonCursor.getInt(0),
                            reasonCursor.getString(1),
                            -1L, -1);
                    jsonReasonList.add(jsonReason);
                }
                reasonCursor.close();
                return jsonReasonList;
            }
        });
    }

    public List<JsonReason> getDeletedReasons() {
        return db.executeInTransaction(new DatabaseHelper.DatabaseOperation<List<JsonReason>>() {
            @Override
            public List<JsonReason> run(SQLiteDatabase transactionDb) {
                return queryDeleted(transactionDb);
            }

            public List<JsonReason> queryDeleted(SQLiteDatabase db) {
                // Picks rows with marker 2, the same value markDeleted writes on synced history,
                // and reads their server id and version along with them.
                Cursor reasonCursor = db.query(
                        tableName,
                        new String[] { "_id", "reason", "server_side_id", "server_side_version" },
                        "del_edit_marker=?",
                        new String[] { String.valueOf(2) }, null, null, null);
                final List<JsonReason> jsonReasonList = new ArrayList<JsonReason>(reasonCursor.getCount());
                while (reasonCursor.moveToNext()) {
                    final JsonReason jsonReason = new JsonReason(
                            reasonCursor.getInt(0),
                            reasonCursor.getString(1),
                            reasonCursor.getLong(2), reasonCursor.getInt(3));
                    jsonReasonList.add(jsonReason);
                }
                reasonCursor.close();
                return jsonReasonList;
            }
        });
    }

    public void insertReasons(final List<JsonReason> reasons) {
        db.execute(new DatabaseHelper.DatabaseOperation() {
            @Override
            public Object run(SQLiteDatabase transactionDb) {
                return insertAllRows(transactionDb);
            }

            public Void insertAllRows(SQLiteDatabase db) {
                for (JsonReason reason : reasons) {
                    insertReasonRow(db, reason);
                }
                return null;
            }
        });
    }

    /**
     * The client id becomes the local _id, so replaceReasons can find the row again by it.
     * SQLiteDatabase.insert returns -1 on a constraint conflict instead of throwing, so a row
     * whose _id or server_side_id already exists is skipped without notice.
     */
    private void insertReasonRow(SQLiteDatabase db, JsonReason reason) {
        ContentValues values = new ContentValues();
        values.put("_id", reason.client_side_id);
        values.put("reason", reason.reason);
        values.put("server_side_id", reason.server_side_id);
        values.put("server_side_version", reason.server_side_version);
        db.insert(tableName, null, values);
    }

    public void replaceReasons(final List<JsonReason> reasons) {
        db.execute(new DatabaseHelper.DatabaseOperation() {
            @Override
            public Object run(SQLiteDatabase transactionDb) {
                return replaceAllRows(transactionDb);
            }

            public Void replaceAllRows(SQLiteDatabase db) {
                for (JsonReason reason : reasons) {
                    String[] selectionArgs = new String[] { String.valueOf(reason.client_side_id) };
                    // Deleting and then inserting replaces the whole row, so del_edit_marker,
                    // which insertReasonRow never sets, ends up NULL. The count check only skips
                    // the delete when no row has that _id.
                    long count = DatabaseUtils.queryNumEntries(db, tableName, "_id=?", selectionArgs);
                    if (count > 0) {
                        db.delete(tableName, "_id=?", selectionArgs);
                    }
                    insertReasonRow(db, reason);
                }
                return null;
            }
        });
    }

    void insertDefaultReason(SQLiteDatabase db) {
        // The five positional values follow the column order of createReasonTable: _id, reason,
        // server_side_id, server_side_version, del_edit_marker.
        db.execSQL("INSERT INTO " + tableName + " VALUES " + "(1, 'Other', NULL, NULL, NULL);");
    }

    void createReasonTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + tableName + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "reason TEXT,"
                + "server_side_id INTEGER,server_side_version INTEGER,del_edit_marker INTEGER);");
        // Because SQLite treats NULLs as distinct in a unique index, any number of rows without a
        // server id can exist side by side.
        db.execSQL("CREATE UNIQUE INDEX index_reason_server_side_id ON " + tableName + "(server_side_id);");
    }
}
