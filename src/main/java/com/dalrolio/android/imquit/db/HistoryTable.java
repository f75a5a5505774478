/*
 * Stores usage events in the "action_date" table. Every read is filtered to the base class's
 * getUserKey() value in addiction_id and skips rows whose del_edit_marker is 1. actionDate is held
 * as a UTC text timestamp: writes convert the caller's local date and time with datetime(?,
 * 'utc'), and the period filters convert back with 'localtime' before comparing against a
 * formatted day, month or year. Sync state follows the same scheme as the encouragement table: a
 * NULL server_side_id means the row was never synced, marker 2 means edited and marker 1 means
 * deleted. The sync readers export those rows, and insertHistories and upsertHistories write
 * server rows back. Each method runs through a DatabaseOperation passed to AppDatabase.execute or
 * executeInTransaction.
 */
package com.dalrolio.android.imquit.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.dalrolio.android.common.database.DatabaseHelper.DatabaseOperation;
import com.dalrolio.android.imquit.model.DateRange;
import com.dalrolio.android.imquit.model.Event;
import com.dalrolio.android.imquit.model.EventList;
import com.dalrolio.android.imquit.model.Tally;
import com.dalrolio.android.imquit.view.pageSelector.GroupingMode;
import com.dalrolio.web.imquit.dto.json.model.data.JsonHistory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 利用履歴のテーブル
 */
public class HistoryTable extends BaseSyncDao {

    public HistoryTable(AppDatabase db) {
        // Fixes the inherited tableName to "action_date".
        super(db, "action_date");
    }

    public Long getLatestActionDate() {
        return (Long) db.executeInTransaction(new DatabaseOperation() {
            @Override
            public Object run(SQLiteDatabase db) {
                return readLatest(db);
            }
            public Long readLatest(SQLiteDatabase db) {
                // strftime('%s', ...) turns the UTC text timestamp into Unix seconds. MAX is an
                // aggregate, so the cursor holds exactly one row even when nothing matches; in
                // that case the value is NULL.
                Cursor c = db.query(tableName,
                        new String[] { "strftime('%s', MAX(actionDate))" },
                        "addiction_id=? AND (del_edit_marker IS NULL OR del_edit_marker<>?)",
                        new String[] {getUserKey(), String.valueOf(1)},
                        null, null, null );
                c.moveToNext();
                long result = c.getLong(0);
                c.close();
                return result;
            }
        });
    }

    /**
     * Unlike the other readers, this filters on the addictionId argument rather than getUserKey().
     */
    public Integer countHistories(final String addictionId) {
        return db.executeInTransaction(new DatabaseOperation<Integer>() {
            @Override
            public Integer run(SQLiteDatabase db) {
                return countRows(db);
            }
            public Integer countRows(SQLiteDatabase db) {
                return (int)DatabaseUtils.queryNumEntries(db, tableName,
                        "addiction_id=? AND (del_edit_marker IS NULL OR del_edit_marker<>?)",
                        new String[] {addictionId, String.valueOf(1)});
            }
        });
    }

    /**
     * A null Calendar with GroupingMode.ALL skips every period filter, so the result is the user's
     * whole visible history.
     */
    public EventList getHistory() {
        return queryHistory(null, GroupingMode.ALL);
    }

    public EventList queryHistory(final Calendar displayed, final GroupingMode pagingMode) {
        return db.executeInTransaction(new DatabaseOperation<EventList>() {
            @Override
            public EventList run(SQLiteDatabase db) {
                return readEvents(db);
            }
            public EventList readEvents(SQLiteDatabase db) {
                SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
                // LEFT JOIN keeps events whose reason_id has no matching reason row; their reason
                // column reads as null.
                queryBuilder.setTables(tableName + " a" +
                        " LEFT JOIN reason r" +
                        " ON a.reason_id=r._id"
                );

                // actionDateStr is the local-time text used for display and ordering; the third
                // column is the same instant in epoch seconds, used for the interval arithmetic
                // below.
                String[] columns = new String[] { "a._id", "datetime(actionDate, 'localtime') AS actionDateStr", "strftime('%s', actionDate)", "reason", "amount"};
                // Columns are qualified with "a." because the joined reason table also has columns
                // such as _id, which would otherwise be ambiguous.
                String selection = "a.addiction_id=? AND (a.del_edit_marker IS NULL OR a.del_edit_marker<>?)";

                List<String> args = new ArrayList<>();
                args.add(getUserKey());
                args.add(String.valueOf(1));
                // Zero doubles as "no earlier event", which later gives the first event an
                // interval of -1.
                long previousDateEpoch = 0;     // Grab one record from the previous period (if there is one) to properly get the interval

                // Each paging mode does two things. It narrows the main query to one local day,
                // month or year. It also looks up the latest visible event before that period, so
                // that the first event shown gets a real interval. Because the formatted strings
                // are zero-padded and ordered from year down, the "<" comparisons on them follow
                // calendar order.
                if(displayed != null && !pagingMode.equals(GroupingMode.ALL)) {
                    String pattern;
                    switch(pagingMode) {
                        case DAY:
                            pattern = "yyyy-MM-dd";
                            String dayStr = DateFormat.format(pattern, displayed).toString();
                            selection += " AND strftime('%Y-%m-%d', actionDate, 'localtime')=?";
                            args.add(dayStr);

                            // Get the latest event before this day
                            Cursor previousDayCursor = db.query(tableName,
                                    new String[] {"strftime('%s', MAX(actionDate))"},
                                    "strftime('%Y-%m-%d', actionDate, 'localtime')<? AND addiction_id=? AND (del_edit_marker IS NULL OR del_edit_marker<>?)",
                                    new String[] {dayStr, getUserKey(), String.valueOf(1)},
                                    null,null,null);
                            // The MAX query always returns one row, so this branch always runs.
                            // When no earlier event exists, the NULL result is read as 0 and
                            // previousDateEpoch stays "none".
                            if(previousDayCursor.getCount() > 0) {
                                previousDayCursor.moveToNext();
                                previousDateEpoch = previousDayCursor.getLong(0);
                            }
                            previousDayCursor.close();
                            break;
                        case MONTH:
                            pattern = "yyyy-MM";
                            String monthStr = DateFormat.format(pattern, displayed).toString();
                            selection += " AND strftime('%Y-%m', actionDate, 'localtime')=?";
                            args.add(monthStr);

                            Cursor previousMonthCursor = db.query(tableName,
                                    new String[] {"strftime('%s', MAX(actionDate))"},
                                    "strftime('%Y-%m', actionDate, 'localtime')<? AND addiction_id=? AND (del_edit_marker IS NULL OR del_edit_marker<>?)",
                                    new String[] {monthStr, getUserKey(), String.valueOf(1)},
                                    null,null,null);
                            if(previousMonthCursor.getCount() > 0) {
                                previousMonthCursor.moveToNext();
                                previousDateEpoch = previousMonthCursor.getLong(0);
                            }
                            previousMonthCursor.close();
                            break;
                        case YEAR:
                            pattern = "yyyy";
                            String yearStr = DateFormat.format(pattern, displayed).toString();
                            selection += " AND strftime('%Y', actionDate, 'localtime')=?";
                            args.add(yearStr);

                            Cursor previousYearCursor = db.query(tableName,
                                    new String[] {"strftime('%s', MAX(actionDate))"},
                                    "strftime('%Y', actionDate, 'localtime')<? AND addiction_id=? AND (del_edit_marker IS NULL OR del_edit_marker<>?)",
                                    new String[] {yearStr, getUserKey(), String.valueOf(1)},
                                    null,null,null);
                            if(previousYearCursor.getCount() > 0) {
                                previousYearCursor.moveToNext();
                                previousDateEpoch = previousYearCursor.getLong(0);
                            }
                            previousYearCursor.close();
                            break;
                    }
                }

                Cursor c = queryBuilder.query(db,
                        columns,
                        selection,
                        args.toArray(new String[args.size()]),
                        null,null,
                        "actionDateStr"
                );

                List<Event> events = new ArrayList<>(c.getCount());

                long previousEventEpoch = previousDateEpoch;
                long maxInterval = 0;
                while(c.moveToNext()) {
                    int id = c.getInt(0);
                    long actionDateEpochSec = c.getLong(2);
                    String actionDateStr = c.getString(1);
                    // Interval in seconds since the previous event in sort order, or -1 when there
                    // is none.
                    long intervalFromPrevious = previousEventEpoch == 0L ? -1 : actionDateEpochSec-previousEventEpoch;
                    // Marks an event whose gap is at least the longest gap seen so far in this
                    // list. Example with no earlier event and times 100, 400, 600: intervals are
                    // -1, 300, 200. bestSoFar is false (since -1 < 0), then true (300 >= 0), then
                    // false (200 < 300). maxInterval ends at 300.
                    boolean bestSoFar = intervalFromPrevious >= maxInterval;
                    String reason = c.getString(3);
                    int amount = c.getInt(4);

                    Event e = new Event(id, actionDateEpochSec, actionDateStr, intervalFromPrevious, bestSoFar, reason, amount);
                    events.add(e);

                    previousEventEpoch = actionDateEpochSec;
                    // maxInterval starts at 0, so the -1 of a first event never lowers it.
                    maxInterval = Math.max(maxInterval, intervalFromPrevious);
                }
                c.close();

                return new EventList(events);
            }
        });
    }

    public DateRange getDateRange() {
        return db.executeInTransaction(new DatabaseOperation<DateRange>() {
            @Override
            public DateRange run(SQLiteDatabase db) {
                return readRange(db);
            }

            public DateRange readRange(SQLiteDatabase db) {
                Cursor c = db.query(tableName,
                        new String[] { "strftime('%s', MIN(actionDate))","strftime('%s', MAX(actionDate))" },
                        "addiction_id=? AND (del_edit_marker IS NULL OR del_edit_marker<>?)",
                        new String[] {getUserKey(), String.valueOf(1)},
                        null, null, null );
                c.moveToNext();
                // The MIN aggregate always gives one row. With no matching rows the value is NULL
                // and reads as 0, which is taken to mean "no history" and yields a DateRange with
                // both ends null.
                if (c.getLong(0) == 0) {
                    c.close();
                    return new DateRange(null, null);
                } else {
                    Calendar min = Calendar.getInstance();
                    Calendar max = Calendar.getInstance();
                    // Epoch seconds are scaled by SECOND_IN_MILLIS (1000) because Calendar takes
                    // milliseconds.
                    min.setTimeInMillis(c.getLong(0) * DateUtils.SECOND_IN_MILLIS);
                    max.setTimeInMillis(c.getLong(1) * DateUtils.SECOND_IN_MILLIS);
                    c.close();
                    return new DateRange(min, max);
                }
            }
        });
    }

    /**
     * Loads and walks the whole visible history, computing intervals for every event, and returns
     * null when no event has the id. It compares with equals, so a null historyId also gives null.
     */
    public Event findHistory(Integer historyId) {
        EventList history = getHistory();
        for(Event e : history.getEvents()) {
            if(e.getId().equals(historyId)) return e;
        }
        return null;
    }

    public Integer addHistory(final String displayDate, final String displayTime, final Integer reasonId, final Integer amount) {
        return db.execute(new DatabaseOperation<Integer>() {
            @Override
            @SuppressLint("DefaultLocale")
            public Integer run(SQLiteDatabase db) {
                return insertRecord(db);
            }
            @SuppressLint("DefaultLocale")
            public Integer insertRecord(SQLiteDatabase db) {
                // Date and time are joined with a space and converted from local time to UTC by
                // datetime(?, 'utc'), matching the UTC form of the CURRENT_TIMESTAMP default. A
                // null amount is stored as NULL, since the column's DEFAULT 1 applies only when
                // the column is omitted.
                db.execSQL(String.format("INSERT INTO %s (actionDate, reason_id, addiction_id, amount) VALUES (datetime(?, 'utc'), ?, ?, ?)",
                        tableName),
                        new Object[] {displayDate + " " + displayTime, reasonId, getUserKey(), amount});
                // last_insert_rowid() is read inside the same operation, on the same connection,
                // so it returns the _id of the row just inserted; the value is narrowed to int.
                Cursor c = db.rawQuery("SELECT last_insert_rowid()", null);
                c.moveToNext();
                long result = c.getLong(0);
                c.close();
                return (int)result;
            }
        });
    }

    public void updateHistory(final String id, final String displayDate, final String displayTime, final Integer reasonId, final Integer amount) {
        db.execute(new DatabaseOperation() {
            @Override
            @SuppressLint("DefaultLocale")
            public Object run(SQLiteDatabase db) {
                return updateRecord(db);
            }
            @SuppressLint("DefaultLocale")
            public Void updateRecord(SQLiteDatabase db) {
                // Date and time get the same local-to-UTC conversion as in addHistory.
                db.execSQL(String.format("UPDATE %s SET actionDate=datetime(?, 'utc'), reason_id=?, amount=? WHERE _id=?",
                        tableName),
                        new Object[] {displayDate + " " + displayTime, reasonId, amount, id});

                ContentValues values = new ContentValues();
                values.put("del_edit_marker", 2);
                // Marks the row as edited (2) only when it has already reached the server and
                // carries no marker. Never-synced rows are exported through getUnsyncedHistories
                // anyway. Rows marked deleted (1) or already edited (2) keep their marker.
                db.update(tableName, values, "_id=? AND server_side_id IS NOT NULL AND del_edit_marker IS NULL", new String[] {id});

                return null;
            }
        });
    }

    public void deleteHistory(final Calendar displayed, final GroupingMode pagingMode) {
        db.execute(new DatabaseOperation() {
            @Override
            public Object run(SQLiteDatabase db) {
                List<String> args = new ArrayList<>();
                args.add(getUserKey());

                String datePartSelectionClause = "";
                // Builds the same local-time period filter as queryHistory; with a null Calendar
                // or ALL, every row for the user key is targeted.
                if(displayed != null && !pagingMode.equals(GroupingMode.ALL)) {
                    String pattern;
                    switch(pagingMode) {
                        case DAY:
                            pattern = "yyyy-MM-dd";
                            datePartSelectionClause = " AND strftime('%Y-%m-%d', actionDate, 'localtime')=?";
                            args.add(DateFormat.format(pattern, displayed).toString());
                            break;
                        case MONTH:
                            pattern = "yyyy-MM";
                            datePartSelectionClause = " AND strftime('%Y-%m', actionDate, 'localtime')=?";
                            args.add(DateFormat.format(pattern, displayed).toString());
                            break;
                        case YEAR:
                            pattern = "yyyy";
                            datePartSelectionClause = " AND strftime('%Y', actionDate, 'localtime')=?";
                            args.add(DateFormat.format(pattern, displayed).toString());
                            break;
                    }
                }

                // Both statements below contain the same placeholders in the same order, so one
                // argument array serves both.
                String[] argArray = args.toArray(new String[args.size()]);

                // Rows never sent to the server are removed outright. Rows the server knows are
                // only marked 1, so getModifiedHistories and the local reads skip them while they
                // stay in the table.
                db.delete(
                        tableName,
                        "addiction_id=? AND server_side_id IS NULL" + datePartSelectionClause,
                        argArray
                );

                ContentValues values = new ContentValues();
                values.put("del_edit_marker", 1);
                db.update(tableName, values, "addiction_id=? AND server_side_id IS NOT NULL" + datePartSelectionClause, argArray);

                return null;
            }
        });
    }

    public List<JsonHistory> getUnsyncedHistories() {
        return db.executeInTransaction(new DatabaseOperation<List<JsonHistory>>() {
            @Override
            public List<JsonHistory> run(SQLiteDatabase db) {
                return readUnsynced(db);
            }
            // No marker filter is applied, so every row without a server id is exported. -1L and
            // -1 fill the server id and version slots. actionDate is passed as the stored UTC
            // text.
            public List<JsonHistory> readUnsynced(SQLiteDatabase db) {
                Cursor c = db.query(
                        tableName,
                        new String[]{"_id", "actionDate", "amount", "reason_id", "addiction_id"},
                        "server_side_id IS NULL",
                        null,
                        null,null,null
                );

                List<JsonHistory> historiesToSync = new ArrayList<>(c.getCount());
                while (c.moveToNext()) {
                    JsonHistory h = new JsonHistory(
                            c.getInt(0),
                            c.getString(1),
                            c.getInt(2),
                            c.getInt(3),
                            c.getInt(4),
                            -1L,
                            -1);
                    historiesToSync.add(h);
                }
                c.close();
                return historiesToSync;
            }
        });
    }

    public List<JsonHistory> getModifiedHistories() {
        return db.executeInTransaction(new DatabaseOperation<List<JsonHistory>>() {
            @Override
            public List<JsonHistory> run(SQLiteDatabase db) {
                return readModified(db);
            }
            // Rows marked 2 carry their server_side_id and server_side_version so the server can
            // match the edit.
            public List<JsonHistory> readModified(SQLiteDatabase db) {
                Cursor c = db.query(
                        tableName,
                        new String[]{
                                "_id",
                                "actionDate",
                                "amount",
                                "reason_id",
                                "addiction_id",
                                "server_side_id",
                                "server_side_version"
                        },
                        "del_edit_marker=?",
                        new String[]{String.valueOf(2)},
                        null,null,null
                );

                List<JsonHistory> historiesToSync = new ArrayList<>(c.getCount());
                while (c.moveToNext()) {
                    JsonHistory h = new JsonHistory(
                            c.getInt(0),
                            c.getString(1),
                            c.getInt(2),
                            c.getInt(3),
                            c.getInt(4),
                            c.getLong(5),
                            c.getInt(6));
                    historiesToSync.add(h);
                }
                c.close();
                return historiesToSync;
            }
        });
    }

    public void insertHistories(final List<JsonHistory> historiesFromServer) {
        db.execute(new DatabaseOperation() {
            @Override
            public Object run(SQLiteDatabase db) {
                return insertAll(db);
            }
            // Inserts each server row under its own client id without checking for an existing
            // row; upsertHistories covers ids that may already exist.
            public Void insertAll(SQLiteDatabase db) {
                for(JsonHistory history : historiesFromServer) {
                    insertHistoryRow(db, history);
                }
                return null;
            }
        });
    }

    /**
     * Every column except del_edit_marker is copied, so it stays NULL. A row with a server_side_id
     * therefore counts as in step with the server and is left out of both sync readers.
     */
    private void insertHistoryRow(SQLiteDatabase db, JsonHistory history) {
        ContentValues cv = new ContentValues();
        cv.put("_id", history.client_side_id);
        cv.put("actionDate", history.actionDate);
        cv.put("amount", history.amount);
        cv.put("reason_id", history.reason_id);
        cv.put("addiction_id", history.addiction_id);
        cv.put("server_side_id", history.server_side_id);
        cv.put("server_side_version", history.server_side_version);
        db.insert(tableName, null, cv);
    }

    /**
     * まずローカルIDが同じものを削除してから新しいデータを追加（UPSERT）
     */
    public void upsertHistories(final List<JsonHistory> historiesFromServer) {
        db.execute(new DatabaseOperation() {
            @Override
            public Object run(SQLiteDatabase db) {
                return replaceAll(db);
            }
            public Void replaceAll(SQLiteDatabase db) {
                // Because the reinserted row has a NULL marker, any pending local edit or delete
                // mark on that client id is discarded.
                for(JsonHistory history : historiesFromServer) {
                    String clientSideId = String.valueOf(history.client_side_id);
                    // queryNumEntries checks for a row before the delete; only then is the
                    // matching _id removed.
                    if (DatabaseUtils.queryNumEntries(db, tableName, "_id=?", new String[]{clientSideId}) > 0) {
                        db.delete(tableName, "_id=?", new String[]{clientSideId});
                    }
                    insertHistoryRow(db, history);
                }
                return null;
            }
        });
    }

    void insertDefaultHistory(SQLiteDatabase db) {
        // actionDate takes the CURRENT_TIMESTAMP default (UTC) and amount its default of 1. Both
        // reason_id and addiction_id are set to 1.
        db.execSQL("INSERT INTO "+tableName+" (reason_id, addiction_id) VALUES (1, 1);");
    }

    public void createTable(SQLiteDatabase db) {
        // actionDate is TEXT; its CURRENT_TIMESTAMP default and the 'utc' conversions on writes
        // keep every stored value in one UTC "YYYY-MM-DD HH:MM:SS" form.
        db.execSQL("CREATE TABLE " + tableName + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "actionDate TEXT DEFAULT CURRENT_TIMESTAMP," +
                "amount INTEGER DEFAULT 1," +
                "reason_id INTEGER," +
                "addiction_id INTEGER," +
                "server_side_id INTEGER," +
                "server_side_version INTEGER," +
                "del_edit_marker INTEGER" +
                ");");
        // SQLite treats NULLs as distinct in a unique index, so any number of unsynced rows can
        // coexist while server ids stay unique.
        db.execSQL("CREATE UNIQUE INDEX index_history_server_side_id ON " + tableName + "(server_side_id);");
    }

    /**
     * 指定期間の利用量ごとの回数の内訳を取得
     */
    public Tally getAmountStats(final Calendar displayed, final GroupingMode pagingMode) {
        return db.executeInTransaction(new DatabaseOperation<Tally>() {
            @Override
            public Tally run(SQLiteDatabase db) {
                return readTally(db);
            }
            public Tally readTally(SQLiteDatabase db) {
                Tally tally = new Tally();

                String selection = "addiction_id=? AND (del_edit_marker IS NULL OR del_edit_marker<>?)";
                List<String> args = new ArrayList<>();
                args.add(getUserKey());
                args.add(String.valueOf(1));

                // Same period filter as queryHistory, so the breakdown covers exactly the events
                // that page shows.
                if (displayed != null && !pagingMode.equals(GroupingMode.ALL)) {
                    String pattern;
                    switch (pagingMode) {
                        case DAY:
                            pattern = "yyyy-MM-dd";
                            selection += " AND strftime('%Y-%m-%d', actionDate, 'localtime')=?";
                            args.add(DateFormat.format(pattern, displayed).toString());
                            break;
                        case MONTH:
                            pattern = "yyyy-MM";
                            selection += " AND strftime('%Y-%m', actionDate, 'localtime')=?";
                            args.add(DateFormat.format(pattern, displayed).toString());
                            break;
                        case YEAR:
                            pattern = "yyyy";
                            selection += " AND strftime('%Y', actionDate, 'localtime')=?";
                            args.add(DateFormat.format(pattern, displayed).toString());
                            break;
                    }
                }

                // Groups visible rows by amount and counts each group, ordered by amount. For
                // amounts 1, 1 and 2, the tally receives ("1", 2) and then ("2", 1).
                Cursor c = db.query(tableName,
                        new String[] {"amount", "COUNT(amount)"},
                        selection,
                        args.toArray(new String[args.size()]),
                        "amount",
                        null,
                        "amount");

                while (c.moveToNext()) {
                    // Amounts are keyed as strings; a NULL amount reads as 0 here.
                    tally.add(String.valueOf(c.getInt(0)), c.getInt(1));
                }

                c.close();

                return tally;
            }
        });
    }
}
