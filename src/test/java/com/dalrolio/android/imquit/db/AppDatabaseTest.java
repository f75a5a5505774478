/*
 * Robolectric tests for AppDatabase's tables, mostly through the app's AsyncTask subclasses. run()
 * executes each task synchronously on the test thread and returns its result. history() clears the
 * data with ClearAllTask and then inserts records from "yyyy-MM-dd HH:mm:ss" stamps. The tests
 * cover the default rows of a fresh database, hold statistics, paging by period and the best-hold
 * flag. They also cover the sync markers kept for reasons, encouragements and addictions, and the
 * rollback of a transaction that fails part way.
 */
package com.dalrolio.android.imquit.db;

import android.content.ContentValues;
import android.os.AsyncTask;

import com.dalrolio.android.common.container.StorageApplication;
import com.dalrolio.android.common.time.TimeUtils;
import com.dalrolio.android.imquit.R;
import com.dalrolio.android.imquit.model.Addiction;
import com.dalrolio.android.imquit.model.Event;
import com.dalrolio.android.imquit.model.EventList;
import com.dalrolio.android.imquit.model.IdLabel;
import com.dalrolio.android.imquit.model.Stats;
import com.dalrolio.android.imquit.model.StoredEntry;
import com.dalrolio.android.imquit.tag.task.*;
import com.dalrolio.android.imquit.task.*;
import com.dalrolio.android.imquit.task.local.*;
import com.dalrolio.android.imquit.tasks.ClearAllTask;
import com.dalrolio.android.imquit.tasks.LoadStatsTask;
import com.dalrolio.android.imquit.tasks.UpdateRecordByKeyTask;
import com.dalrolio.android.imquit.view.pageSelector.GroupingMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static java.util.Arrays.asList;

import static java.util.Collections.singletonList;
import static java.util.Collections.singletonMap;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {
    private final StorageApplication app = (StorageApplication) RuntimeEnvironment.getApplication();
    private final AppDatabase db = app.registerDao(new AppDatabase(app));

    /** Runs a task on this thread with the arguments its callers pass. */
    @SafeVarargs
    private static <P, R> R run(AsyncTask<P, ?, R> task, P... params) throws Exception {
        // A direct executor runs the task's work on the calling thread, so get() has the result
        // without waiting on a pool.
        return task.executeOnExecutor(Runnable::run, params).get();
    }

    private HistoryTable history(String... localStamps) throws Exception {
        // Clearing first removes the default history row, so only the given stamps remain.
        run(new ClearAllTask(app, null));
        // Each stamp is split at the space into its date and its time.
        for (String s : localStamps) db.getActionDateDao().addHistory(s.substring(0, 10), s.substring(11), 1, 1);
        return db.getActionDateDao();
    }

    @Test
    public void freshDatabaseHasDefaultRows() throws Exception {
        assertEquals("Other", run(new LoadEntriesTask(app, null)).get(0).getName());
        List<Addiction> addictions = run(new LoadRecordListTask(app, null), true);
        assertEquals("Other", addictions.get(0).getName());
        assertEquals(1, addictions.size());
        assertEquals(app.getString(R.string.defaultEncourage1), run(new ListTagsTask(app, null)).get(0).getLabel());
        // A fresh database has one reason, one addiction and one encouragement by default, and one
        // history row.
        assertEquals(1, db.getActionDateDao().getHistory().count());
    }

    @Test
    public void holdStatisticsComeFromHistory() throws Exception {
        // Records at 0, 1 and 4 o'clock give holds of 1 and 3 hours. That is a minimum of 3600 s,
        // an average of 7200 s and a maximum of 10800 s, while the count is the number of records.
        history("2020-01-01 00:00:00", "2020-01-01 01:00:00", "2020-01-01 04:00:00");
        Stats stats = run(new LoadStatsTask(app, null));
        assertEquals(3, stats.getCount());
        assertEquals(3600, stats.getMinimum());
        assertEquals(7200, stats.getAverage());
        assertEquals(10800, stats.getMaximum());
        // Month 0 is January. The local calendar matches the local stamps, so this is the last
        // record in epoch seconds.
        long last = new GregorianCalendar(2020, 0, 1, 4, 0).getTimeInMillis() / 1000;
        // The running hold is the time from the last record to now, within 5 seconds.
        assertEquals(System.currentTimeMillis() / 1000 - last, stats.getCurrentHoldTime(), 5);
    }

    @Test
    public void historyIsPagedByDayMonthYearAndAll() throws Exception {
        HistoryTable history = history("2020-01-01 10:00:00", "2020-01-02 10:00:00", "2020-02-01 10:00:00", "2021-01-01 10:00:00");
        Calendar day = new GregorianCalendar(2020, 0, 2);
        EventList page = history.queryHistory(day, GroupingMode.DAY);
        assertEquals(1, page.count());
        // The only record on 2 January comes 86400 s, one day, after the record before it.
        assertEquals(86400, page.getLast().getDuration());
        // The month page covers January 2020 (2 records), the year page 2020 (3), and ALL every
        // record (4).
        assertEquals(2, history.queryHistory(day, GroupingMode.MONTH).count());
        assertEquals(3, history.queryHistory(day, GroupingMode.YEAR).count());
        assertEquals(4, history.queryHistory(day, GroupingMode.ALL).count());
    }

    // A hold is best when no earlier one in the period was longer; dates that don't parse give null
    @Test
    public void bestHoldsAndUnreadableDates() throws Exception {
        EventList events = history("2020-01-01 00:00:00", "2020-01-11 00:00:00", "2020-01-12 00:00:00",
                "2020-01-17 00:00:00").getHistory();
        List<Boolean> best = new ArrayList<>();
        for (Event e : events.getEvents()) best.add(e.isBest());
        assertEquals(asList(false, true, false, false), best); // holds: none, 10 days, 1 day, 5 days
        assertNull(TimeUtils.parseDate("2020/01/01"));
        assertNull(TimeUtils.parseTime("10h00"));
        // The date uses slashes, the time uses "h", and the date-time has no time part, so each
        // parse returns null.
        assertNull(TimeUtils.parseDateTime("2020-01-01"));
    }

    @Test
    public void reasonsAreAddedRenamedAndDeletedWithSyncMarkers() throws Exception {
        ReasonTable reasons = db.getReasonDao();
        // Saving a record with the new reason "Work" creates that reason with a count of 1.
        run(new UpdateRecordByKeyTask(app, null), "2020-01-01", "10:00:00", "Work", 1);
        run(new AddEntryTask(app), "Walk");
        StoredEntry work = run(new LoadEntriesTask(app, null)).get(0);
        assertEquals("Work", work.getName());
        assertEquals(1, work.getCount());
        assertEquals(3, reasons.getUnsyncedReasons().size());
        // Gives Work server id 7, so the rename and the removal below must keep that id.
        reasons.updateServerIds(singletonMap(work.getId(), 7L));
        run(new UpdateEntryTask(app), work.getId().toString(), "Job");
        // After the rename, getDeletedReasons' first row carries "Job".
        assertEquals("Job", reasons.getDeletedReasons().get(0).reason);
        run(new RemoveEntryTask(app), work.getId().toString());
        // Removing the synced reason leaves its server id 7 queued for deletion.
        assertEquals(singletonList(7L), reasons.getPendingDeleteServerIds());
        // The event that used the removed reason now shows "Other".
        assertEquals("Other", db.getActionDateDao().getHistory().getEvents().get(0).getReason());
        assertEquals(2, run(new LoadEntriesTask(app, null)).size());

        try { // a write that fails part way leaves nothing behind
            // The insert and the exception happen inside one transaction, so the exception rolls
            // the insert back.
            db.executeInTransaction(d -> {
                ContentValues half = new ContentValues();
                half.put("reason", "Half");
                d.insert("reason", null, half);
                throw new IllegalStateException();
            });
        } catch (IllegalStateException expected) {
        }
        // Still two entries, so the half-written row did not survive.
        assertEquals(2, run(new LoadEntriesTask(app, null)).size());
    }

    @Test
    public void encouragementsAreAddedRenamedAndDeletedWithSyncMarkers() throws Exception {
        EncourageTable tags = db.getEncourageDao();
        run(new AddTagTask(app), "Go on");
        // Index 0 is the default encouragement; the new one is at index 1.
        IdLabel added = run(new ListTagsTask(app, null)).get(1);
        assertEquals("Go on", added.getLabel());
        tags.updateServerIds(singletonMap(added.getId(), 8L));
        // After the new one gets server id 8, one unsynced encouragement remains.
        assertEquals(1, tags.getUnsyncedEncourages().size());
        run(new RenameTagTask(app), added.getId().toString(), "Keep going");
        assertEquals("Keep going", tags.getModifiedEncourages().get(0).encourageText);
        run(new RemoveTagTask(app), added.getId().toString());
        // Removing it leaves its server id 8 queued for deletion on the server.
        assertEquals(singletonList(8L), tags.getPendingDeleteServerIds());
        assertEquals(1, run(new ListTagsTask(app, null)).size());

        run(new AddTagTask(app), "One");
        run(new AddTagTask(app), "Two"); // both refused by the server (-1): removed
        Map<Integer, Long> refused = new HashMap<>();
        // Entries 1 and 2 are the two just added; both are given server id -1.
        for (IdLabel tag : run(new ListTagsTask(app, null)).subList(1, 3)) refused.put(tag.getId(), -1L);
        tags.updateServerIds(refused);
        assertEquals(1, run(new ListTagsTask(app, null)).size());
    }

    @Test
    public void addictionsAreAddedRenamedAndDeletedWithSyncMarkers() throws Exception {
        AddictionDao addictions = db.getAddictionDao();
        // Creates an addiction keyed "smoking" and named "Cigarettes".
        Addiction added = run(new InsertRecordTask(app, null), "smoking", "Cigarettes");
        assertEquals("Cigarettes", added.getName());
        String id = added.getId().toString();
        addictions.updateServerIds(singletonMap(added.getId(), 9L));
        // After server id 9 is set, one unsynced addiction remains.
        assertEquals(1, addictions.getUnsynced().size());
        run(new UpdateRecordTask(app, null), id, "smoking", "Cigars");
        assertEquals("Cigars", addictions.getPendingEdits().get(0).name);
        run(new DeleteRecordTask(app), id);
        // Deleting a synced addiction queues server id 9, and loading it by id now returns null.
        assertEquals(singletonList(9L), addictions.getPendingDeleteServerIds());
        assertNull(run(new LoadRecordTask(app, null), id));
    }
}
