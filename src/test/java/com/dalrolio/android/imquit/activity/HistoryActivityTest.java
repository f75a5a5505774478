/*
 * Drives the history screen end to end under Robolectric. Each test reaches the screen through the
 * main screen's history button, after setUp has seeded five records spread over December, January
 * and February. Helpers turn what is shown into strings, reading the row views, the page selector
 * and the chart's private fields, and compare them with rows queried straight from the history
 * table. Menus, dialogs and page buttons are driven through the same calls a tap makes. Each
 * action is followed by Idle.settle, so background loads have finished before anything is read.
 */
package com.dalrolio.android.imquit.activity;

import android.app.*;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.view.*;
import android.widget.*;

import com.dalrolio.android.common.AppInfo;
import com.dalrolio.android.common.container.StorageApplication;
import com.dalrolio.android.imquit.Idle;
import com.dalrolio.android.imquit.R;
import com.dalrolio.android.imquit.activity.main.MainActivity;
import com.dalrolio.android.imquit.addiction.Prefs;
import com.dalrolio.android.imquit.db.*;
import com.dalrolio.android.imquit.model.Event;
import com.dalrolio.android.imquit.view.pageSelector.GroupingMode;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.*;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The history screen as the main screen's "Show history" opens it. */
@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {
    private final StorageApplication app = (StorageApplication) RuntimeEnvironment.getApplication();
    private final AppDatabase db = app.registerDao(new AppDatabase(app));
    private final HistoryTable history = db.getActionDateDao();
    /**
     * Holds the id that addReason returned for Coffee; seeded records with reason id 1 show as
     * Other.
     */
    private int coffee;

    @Before
    public void setUp() {
        // A returning user with cloud off: the main screen neither runs the wizard nor calls the server.
        Prefs.setAppVersionCode(app, AppInfo.getVersionCode(app));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("AUTO_SUM_cloudService", false).commit();
        // The rows and pick() rely on amounts: every row shows "x n", and the last record dialog
        // is the amount picker.
        Prefs.setRecordAmount(app, true);
        coffee = db.getReasonDao().addReason("Coffee");
        // Five records with amounts 1 to 5: Dec 31 and Jan 10 as Other, Jan 15 08:00 as Coffee,
        // Jan 15 20:00 as Other, and Feb 1 as Coffee. The January page therefore holds three of
        // them.
        seed("2019-12-31 08:00:00", 1, "2020-01-10 08:00:00", 1, "2020-01-15 08:00:00", coffee,
                "2020-01-15 20:00:00", 1, "2020-02-01 08:00:00", coffee);
        // Month 0 is January in Calendar, so the selected day is 2020-01-15 and monthly grouping
        // opens on January 2020.
        Prefs.setSelectedDate(app, new GregorianCalendar(2020, 0, 15));
        Prefs.setGroupBy(app, GroupingMode.MONTH);
    }

    /** Replaces the history by these (local time, reason id) pairs, with amounts 1, 2, 3... */
    private void seed(Object... records) {
        // Clears every record first, so a test's own seed replaces the records from setUp rather
        // than adding to them.
        history.deleteHistory(null, GroupingMode.ALL);
        for (int i = 0; i < records.length; i += 2) {
            String s = (String) records[i];
            // Splits "yyyy-MM-dd HH:mm:ss" at the space; i / 2 + 1 numbers the pairs, so the pair
            // at i = 6 gets amount 4.
            history.addHistory(s.substring(0, 10), s.substring(11), (Integer) records[i + 1], i / 2 + 1);
        }
    }

    private List<String> stored(int day, GroupingMode mode) {
        List<String> rows = new ArrayList<>();
        // Reads from the table, not from the screen: the page that holds the given January day
        // under this grouping.
        for (Event e : history.queryHistory(new GregorianCalendar(2020, 0, day), mode).getEvents())
            rows.add(e.getDate() + " " + e.getTime() + " " + e.getReason() + " x " + e.getAmount());
        return rows;
    }

    private HistoryActivity open() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Idle.settle();
        main.findViewById(R.id.btnMainShowHistory).performClick();
        HistoryActivity h = Robolectric.buildActivity(HistoryActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Idle.settle();
        return h;
    }

    /** The shown list, laid out whole. */
    private static RecyclerView list(HistoryActivity h) {
        RecyclerView list = shownList(h);
        // A measure spec of 0 is unspecified, so the list takes its full content height and binds
        // a holder for every position. Without this, rows() would get null holders for rows that
        // are off screen.
        list.measure(0, 0);
        list.layout(0, 0, 480, list.getMeasuredHeight());
        return list;
    }

    private static RecyclerView shownList(HistoryActivity h) {
        RecyclerView list = null;
        for (int id : new int[]{R.id.list0, R.id.list1, R.id.list2})
            if (h.findViewById(id).getVisibility() == View.VISIBLE) list = h.findViewById(id);
        return list;
    }

    /** The current page's rows: "day time reason amount | time since the one before". */
    private static List<String> rows(HistoryActivity h) {
        List<String> rows = new ArrayList<>();
        RecyclerView list = list(h);
        for (int k = 0; k < list.getAdapter().getItemCount(); k++) {
            View row = list.findViewHolderForAdapterPosition(k).itemView;
            rows.add(text(row, R.id.txtRowHistoryDayOfMonth) + " " + text(row, R.id.txtRowHistoryTime) + " "
                    + text(row, R.id.txtRowHistoryReason) + " " + text(row, R.id.txtRowHistoryAmount) + " | "
                    + text(row, R.id.txtRowHistoryDetail).trim());
        }
        return rows;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void click(View v) throws Exception {
        v.performClick();
        Idle.settle();
    }

    /** Taps an item of the toolbar menu. */
    private static void menu(HistoryActivity h, int id) throws Exception {
        Menu menu = ((Toolbar) h.findViewById(R.id.toolbar)).getMenu();
        // Asserts the item is visible, so a test cannot act through an item that the user would
        // not see on this tab.
        assertTrue(menu.findItem(id).isVisible());
        menu.performIdentifierAction(id, 0);
        Idle.settle();
    }

    private static void groupBy(HistoryActivity h, int item) throws Exception {
        // Opens the group-by popup, then taps its item through the page selector's private
        // popupMenu field, reached with field().
        menu(h, R.id.miChangeGroupBy);
        ((PopupMenu) field(h.findViewById(R.id.pageSelector), "popupMenu")).getMenu().performIdentifierAction(item, 0);
        Idle.settle();
    }

    private static void tab(HistoryActivity h, int index) throws Exception {
        // Robolectric's TabHost stand-in draws no tab indicators to tap, so the tab is selected as a tap does.
        ((TabHost) h.findViewById(R.id.tabhost)).setCurrentTab(index);
        Idle.settle();
    }

    private static Object field(Object o, String name) throws Exception {
        // Walks from the object's class up through its superclasses, so inherited private fields
        // are found too; the nearest declaring class wins.
        for (Class<?> c = o.getClass(); ; c = c.getSuperclass())
            for (Field f : c.getDeclaredFields())
                if (f.getName().equals(name)) {
                    f.setAccessible(true);
                    return f.get(o);
                }
    }

    private static Dialog d() {
        return ShadowDialog.getLatestDialog();
    }

    private static void ok() throws Exception {
        // button1 is the dialog's positive button. The click settles, so the next dialog in a
        // chain becomes the latest one.
        click(d().findViewById(android.R.id.button1));
    }

    /** Picks the reason (typing it when new), the date, the time and the amount in the record dialogs. */
    private static void pick(String reason, boolean isNew, int day, int hour, int amount) throws Exception {
        ListView reasons = ((AlertDialog) d()).getListView();
        // An existing reason is found by scanning back from the list's last entry. A new reason is
        // picked through that last entry and then typed into the dialog's text field.
        int index = reasons.getCount() - 1;
        while (!isNew && !reason.equals(reasons.getItemAtPosition(index))) index--;
        reasons.performItemClick(null, index, index);
        if (isNew) find(d().getWindow().getDecorView(), EditText.class).setText(reason);
        // The four dialogs follow in order, each confirmed with ok(): reason, a date in January
        // 2020, a time at half past the hour, and the amount.
        ok();
        ((DatePickerDialog) d()).updateDate(2020, 0, day);
        ok();
        ((TimePickerDialog) d()).updateTime(hour, 30);
        ok();
        find(d().getWindow().getDecorView(), NumberPicker.class).setValue(amount);
        ok();
    }

    private static <T> T find(View v, Class<T> type) {
        T found = type.isInstance(v) ? type.cast(v) : null;
        for (int i = 0; found == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            found = find(((ViewGroup) v).getChildAt(i), type);
        return found;
    }

    /** The shown chart, after its grow animation. */
    private static org.a.b_2 chartView(HistoryActivity h) {
        // Moves the paused main clock one second ahead, so the grow animation has ended before any
        // values are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int id : new int[]{R.id.chart0, R.id.chart1, R.id.chart2})
            if (h.findViewById(id).getVisibility() == View.VISIBLE) return find(h.findViewById(id), org.a.b_2.class);
        return null;
    }

    private static List<List<Double>> bars(org.a.b_2 view) throws Exception {
        List<List<Double>> values = new ArrayList<>();
        // Reaches the chart's private data through field() and keeps one list of values per
        // series, in the order the data holds them.
        for (org.a.b.e s : ((org.a.b.d) field(field(view, "chart"), "data")).series) values.add(s.y);
        return values;
    }

    /** The page selector's label, the page's row count and which of previous (<) and next (>) are offered. */
    private static String page(HistoryActivity h) {
        // For example, "2020-01 3 <>" is the January page with three rows and both previous and
        // next offered; a hidden arrow leaves its place empty.
        return text(h.getWindow().getDecorView(), R.id.btnViewPageSelectorGroupBy) + " " + rows(h).size() + " "
                + (h.findViewById(R.id.btnViewPageSelectorPre).getVisibility() == View.VISIBLE ? "<" : "")
                + (h.findViewById(R.id.btnViewPageSelectorNext).getVisibility() == View.VISIBLE ? ">" : "");
    }

    @Test
    public void pagesByGroupAndBothTabsFollow() throws Exception {
        HistoryActivity h = open();
        // January holds three of the five records and has pages on both sides.
        assertEquals("2020-01 3 <>", page(h));
        groupBy(h, R.id.miGroupByYear);
        // The year 2020 holds four records, all but Dec 31, and has no later year.
        assertEquals("2020 4 <", page(h));
        groupBy(h, R.id.miGroupByAll);
        // All five records sit on one page with neither arrow, so page() ends in a space.
        assertEquals(h.getString(R.string.all) + " 5 ", page(h));
        groupBy(h, R.id.miGroupByDay);
        // On the Jan 15 day page, the gaps run back 5 days to Jan 10 08:00, then 12 hours to that
        // morning's record.
        assertEquals(asList("15 Wed 08:00 Coffee x 3 | 5 days", "15 Wed 20:00 Other x 4 | 12 hours"), rows(h));
        click(h.findViewById(R.id.btnViewPageSelectorNext));
        assertEquals("2020-01-16 0 <>", page(h));
        click(h.findViewById(R.id.btnViewPageSelectorPre));
        assertEquals(2, rows(h).size());
        click(h.findViewById(R.id.btnViewPageSelectorFirst));
        // First jumps to Dec 31; with nothing before it, the gap reads First record.
        assertEquals(asList("31 Tue 08:00 Other x 1 | First record"), rows(h));
        tab(h, 1);
        // The chart tab opens on the day the list was showing.
        assertEquals("31", text(h.findViewById(R.id.fragChart), R.id.chartBackgroundDateText));
        click(h.findViewById(R.id.btnViewPageSelectorNext));
        click(h.findViewById(R.id.btnViewPageSelectorLast));
        // Next and then Last moves the chart to Feb 1, the last day with a record.
        assertEquals("1", text(h.findViewById(R.id.fragChart), R.id.chartBackgroundDateText));
        assertEquals(asList(396.0, 0.0), bars(chartView(h)).get(0)); // 2020-01-15 20:00 to 2020-02-01 08:00
        tab(h, 0);
        // Back on the list, the page has followed the chart to Feb 1, which is 16.5 days after Jan
        // 15 20:00.
        assertEquals(asList("01 Sat 08:00 Coffee x 5 | 2 weeks 2 days 12 hours"), rows(h));
    }

    @Test
    public void listShowsThePageAndAddsARecord() throws Exception {
        HistoryActivity h = open();
        assertEquals(asList("10 Fri 08:00 Other x 2 | 1 week 3 days", "15 Wed 08:00 Coffee x 3 | 5 days",
                "15 Wed 20:00 Other x 4 | 12 hours"), rows(h));
        menu(h, R.id.miAddNewHistory);
        pick("Coffee", false, 12, 9, 7);
        assertEquals(asList("2020-01-12 09:30:00 Coffee x 7"), stored(12, GroupingMode.DAY));
        // The new record lands between Jan 10 and Jan 15, so two gaps change: 2 days 1 h 30 min
        // after Jan 10 08:00, and 2 days 22 h 30 min before Jan 15 08:00.
        assertEquals(asList("12 Sun 09:30 Coffee x 7 | 2 days 1 hour 30 minutes",
                "15 Wed 08:00 Coffee x 3 | 2 days 22 hours 30 minutes"), rows(h).subList(1, 3));
        list(h).getAdapter().notifyDataSetChanged(); // bound again, as after scrolling away and back
        // Checks that the follower's new gap also survives a fresh bind, not only the first
        // refresh.
        assertEquals("15 Wed 08:00 Coffee x 3 | 2 days 22 hours 30 minutes", rows(h).get(2));
    }

    /** A record reloaded after its row was scrolled away leaves the row that now shows another record alone. */
    @Test
    public void reloadLeavesAReusedRowAlone() throws Exception {
        List<Object> records = new ArrayList<>();
        // Twenty-four Other records, one per hour on Jan 15, with amounts 1 to 24.
        for (int hour = 0; hour < 24; hour++) records.addAll(asList(String.format("2020-01-15 %02d:00:00", hour), 1));
        seed(records.toArray());
        Prefs.setGroupBy(app, GroupingMode.DAY);
        HistoryActivity h = open();
        // Not laid out whole as list() does, so only the rows that fit are bound, and scrolling
        // recycles holders.
        RecyclerView list = shownList(h); // as the screen lays it out: a few rows at a time
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        // Scrolls one row height at a time, for at most 24 steps, until the first holder is
        // attached again while showing a later position, meaning it has been recycled.
        for (int k = 0; k < 24 && (first.itemView.getParent() == null || first.getAdapterPosition() == 0); k++)
            list.scrollBy(0, first.itemView.getHeight());
        assertTrue(first.getAdapterPosition() > 0); // the first row's holder now shows a later record
        menu(h, R.id.miAddNewHistory);
        // A record on Jan 12 comes before the page's Jan 15 00:00 record, so that record's gap
        // changes and it reloads.
        pick("Other", false, 12, 9, 7); // on another day: the page's first record reloads
        for (int k = 0; k < list.getChildCount(); k++) {
            View row = list.getChildAt(k);
            // Adapter position k holds the record at hour k, so every attached row must read Wed
            // and its own hour. A recycled holder overwritten with the first record would fail
            // this check.
            assertEquals(String.format("Wed %02d:00", list.getChildAdapterPosition(row)), text(row, R.id.txtRowHistoryTime));
        }
    }

    /** The edit moves the page's first record after the others, so the row that followed it is refreshed too. */
    @Test
    public void editChangesTheRecordAndRefreshesItsFormerFollower() throws Exception {
        HistoryActivity h = open();
        // Edits January's first row, the Jan 10 08:00 Other x 2 record.
        click(list(h).getChildAt(0).findViewById(R.id.btnRowHistoryEdit));
        pick("Tea", true, 16, 7, 9);
        assertEquals(asList("2020-01-16 07:30:00 Tea x 9"), stored(16, GroupingMode.DAY));
        // With Jan 10 gone, Jan 15 08:00 now follows Dec 31 08:00, a gap of 15 days. Tea on Jan 16
        // 07:30 comes 11 h 30 min after Jan 15 20:00.
        assertEquals(asList("15 Wed 08:00 Coffee x 3 | 2 weeks 1 day", "15 Wed 20:00 Other x 4 | 12 hours",
                "16 Thu 07:30 Tea x 9 | 11 hours 30 minutes"), rows(h));
    }

    @Test
    public void deletesOneAndClearsThePage() throws Exception {
        HistoryActivity h = open();
        click(list(h).getChildAt(1).findViewById(R.id.btnRowHistoryDelete));
        ok();
        assertEquals(asList("2020-01-10 08:00:00 Other x 2", "2020-01-15 20:00:00 Other x 4"), stored(1, GroupingMode.MONTH));
        // Jan 15 20:00 now follows Jan 10 08:00, a gap of 5 days 12 hours.
        assertEquals(asList("10 Fri 08:00 Other x 2 | 1 week 3 days", "15 Wed 20:00 Other x 4 | 5 days 12 hours"), rows(h));
        menu(h, R.id.miClearAllHistoryInPage);
        ok();
        assertEquals(0, rows(h).size());
        // Clearing the page removes only January's records; Dec 31 and Feb 1 stay stored.
        assertEquals(asList("2019-12-31 08:00:00 Other x 1", "2020-02-01 08:00:00 Coffee x 5"), stored(1, GroupingMode.ALL));
    }

    @Test
    public void chartTabDrawsBarsPieAndAmountsFromTheRecords() throws Exception {
        Calendar now = Calendar.getInstance();
        List<Object> records = new ArrayList<>();
        // Records are placed relative to now, so the current hold since the last record is 12
        // hours. Only the oldest record is Coffee, and seed numbers the amounts 1 to 4, oldest
        // first.
        for (int hoursAgo : new int[]{96, 72, 36, 12}) {
            Calendar at = (Calendar) now.clone();
            at.add(Calendar.HOUR_OF_DAY, -hoursAgo);
            records.addAll(asList(DateFormat.format("yyyy-MM-dd HH:mm:ss", at).toString(), hoursAgo == 96 ? coffee : 1));
        }
        seed(records.toArray());
        Prefs.setGroupBy(app, GroupingMode.ALL);
        HistoryActivity h = open();
        tab(h, 1);
        org.a.b_2 view = chartView(h);
        // Been good: the hold times in hours; current: the hold since the last record; no tendency; recent average.
        assertEquals(asList(asList(24.0, 36.0, 24.0), asList(0.0, 0.0, 0.0, 12.0), asList(), asList(24.0, 30.0, 28.0, 24.0)), bars(view));
        menu(h, R.id.miShowPie);
        view = chartView(h);
        org.a.b.a_2 pie = (org.a.b.a_2) field(field(view, "chart"), "series");
        // One Coffee record out of four gives Coffee 0.25 of the pie.
        assertEquals(asList("Coffee", "Other") + " " + asList(0.25, 0.75), pie.categories + " " + pie.values);
        Menu menu = ((Toolbar) h.findViewById(R.id.toolbar)).getMenu();
        menu.performIdentifierAction(R.id.miShowAmount, 0); // two quick taps: two loads for the same chart
        menu.performIdentifierAction(R.id.miShowAmount, 0);
        Idle.settle();
        // A single child means the second load did not add a second chart view beside the first.
        assertEquals(1, ((ViewGroup) chartView(h).getParent()).getChildCount());
        menu(h, R.id.miShowAmount);
        menu(h, R.id.miShowPie);
        assertEquals(asList(1.0, 2.0, 3.0, 4.0), bars(chartView(h)).get(0));
    }

    @Test
    public void backFromTheChartReturnsToTheListThenLeaves() throws Exception {
        HistoryActivity h = open();
        tab(h, 1);
        // On the chart tab, back switches to the list tab instead of leaving.
        h.onBackPressed();
        Idle.settle();
        Menu menu = ((Toolbar) h.findViewById(R.id.toolbar)).getMenu(); // the list's menu again
        assertTrue(menu.findItem(R.id.miShowPie) == null && menu.findItem(R.id.miAddNewHistory) != null);
        assertEquals("fragHistoryList", ((TabHost) h.findViewById(R.id.tabhost)).getCurrentTabTag());
        assertFalse(h.isFinishing());
        h.onBackPressed();
        assertTrue(h.isFinishing());
    }
}
