/*
 * Robolectric tests that drive MainActivity the way a user would and check its views, its
 * AppDatabase rows and the intents it starts. Each test seeds the history with records() and
 * launches the activity with start(), which returns only once the max figure has text. The test
 * then clicks views and walks the chain of dialogs with next(), press() and shown(). setUp starts
 * StubServer, stores the current version code and empties the history, so only the test's own
 * records reach the screen. tearDown takes down a started activity before it stops the server.
 */
package com.dalrolio.android.imquit.activity.main;

import android.app.*;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.*;

import com.dalrolio.android.common.AppInfo;
import com.dalrolio.android.common.container.StorageApplication;
import com.dalrolio.android.imquit.Idle;
import com.dalrolio.android.imquit.R;
import com.dalrolio.android.imquit.activity.HistoryActivity;
import com.dalrolio.android.imquit.activity.preference.MainPreferenceActivity;
import com.dalrolio.android.imquit.addiction.*;
import com.dalrolio.android.imquit.db.AppDatabase;
import com.dalrolio.android.imquit.model.Event;
import com.dalrolio.android.imquit.view.gauge.*;
import com.dalrolio.android.imquit.view.pageSelector.GroupingMode;
import com.dalrolio.web.imquit.stub.StubServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The main screen as the launcher starts it for a returning user, the server stand-in listening. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final StorageApplication app = (StorageApplication) RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance for each test, so each test gets the AppDatabase returned by
     * registerDao; the tests seed and check rows directly through its DAOs.
     */
    private final AppDatabase db = app.registerDao(new AppDatabase(app));
    private StubServer server;
    /**
     * Stays null until start() runs, which is why tearDown checks it.
     */
    private ActivityController<MainActivity> controller;
    /**
     * The running activity, set by start() and searched by every view helper.
     */
    private MainActivity a;

    @Before
    public void setUp() throws Exception {
        // A fresh server for each test; tearDown stops it.
        server = StubServer.start();
        // The upgrade test lowers this value by one to get the What's New dialog, so here it is
        // set to the current code.
        Prefs.setAppVersionCode(app, AppInfo.getVersionCode(app));
        // Clears the history with GroupingMode.ALL, so the figures each test asserts come only
        // from its own records() calls.
        db.getActionDateDao().deleteHistory(null, GroupingMode.ALL);
    }

    @After
    public void tearDown() {
        // The activity is paused and stopped before the server goes down; a test that failed
        // before start() leaves the controller null and skips this.
        if (controller != null) controller.pause().stop();
        server.stop();
    }

    /** Records of the tracked addiction, reason "Other", these many hours ago. */
    private void records(double... hoursAgo) {
        for (double h : hoursAgo) {
            // "%tF %<tT" formats one timestamp in local time as "yyyy-MM-dd HH:mm:ss". For
            // example, 2.5 hours is 9,000,000 ms before now.
            String s = String.format("%tF %<tT", System.currentTimeMillis() - (long) (h * 3600000));
            // Splits the stamp at the space: the first ten characters are the date and the rest is
            // the time.
            db.getActionDateDao().addHistory(s.substring(0, 10), s.substring(11), 1, 1);
        }
    }

    private void start(Intent intent) throws Exception {
        // setup() takes the activity through create, start and resume, so its loads begin at once.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        a = controller.get();
        // The max figure is filled in only after the statistics have loaded, so the tests can read
        // figures straight away.
        Idle.until(() -> text(R.id.max).length() > 0);
    }

    private String text(int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(Object in, int id) {
        // Dialog is not a View, so each kind needs its own findViewById. A missing id or a view
        // that is not a TextView makes the cast or getText throw.
        return ((TextView) (in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((View) in).findViewById(id))).getText().toString();
    }

    private static Object get(Object o, String name) throws Exception {
        Class<?> c = o.getClass();
        while (Arrays.stream(c.getDeclaredFields()).noneMatch(f -> f.getName().equals(name))) c = c.getSuperclass();
        Field f = c.getDeclaredField(name);
        // Lifts the private access check so the read below succeeds.
        f.setAccessible(true);
        return f.get(o);
    }

    private Intent started() {
        // Each call removes the intent it returns from the shadow's queue, so successive calls see
        // successive starts.
        return shadowOf(a).getNextStartedActivity();
    }

    /** The dialog of the dialog fragment with this tag, once shown. */
    private Dialog shown(String tag) throws Exception {
        // Fragment transactions are applied later on the main looper, so the test waits until the
        // tag resolves.
        Idle.until(() -> a.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return ((android.support.v4.app.DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static View custom(Dialog d) {
        // R.id.custom is the frame an AlertDialog gives to a view set on it; its first child is
        // that view, such as the EditText or NumberPicker.
        return ((ViewGroup) d.findViewById(R.id.custom)).getChildAt(0);
    }

    private static Dialog next(Dialog previous) throws Exception {
        // Waits for a dialog other than previous that is already showing, because dialogs open
        // after posted work rather than on the click itself.
        Idle.until(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static Dialog press(Dialog d) {
        d.findViewById(android.R.id.button1).performClick(); // positive
        // Running the main looper's pending tasks lets the click open its follow-up dialog before
        // the latest dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** "I did" with the first reason or a new one typed, today; returns the time picker set to this time. */
    private Dialog iDid(String newReason, int hour, int minute) throws Exception {
        a.findViewById(R.id.btnMainIDid).performClick();
        // Passing the latest dialog as previous makes next() wait for the reasons dialog the click
        // opens.
        AlertDialog reasons = (AlertDialog) next(ShadowDialog.getLatestDialog());
        if (newReason != null) {
            ListView list = reasons.getListView();
            // The last row of the reasons list opens the entry for a new reason, whose EditText is
            // then filled in.
            list.performItemClick(null, list.getCount() - 1, 0);
            ((EditText) custom(ShadowDialog.getLatestDialog())).setText(newReason);
        }
        // Two positive presses lead from the dialog now on top to the time picker, in both the
        // new-reason case and the listed-reason case.
        TimePickerDialog time = (TimePickerDialog) press(press(ShadowDialog.getLatestDialog()));
        // Only sets the picker; the caller presses it, so a test can first pause the activity or
        // expect an error.
        time.updateTime(hour, minute);
        return time;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void gaugeShowsHoldTimeInUnitTicksAndDrawsByTheme() throws Exception {
        Prefs.setTimeUnit(app, DisplayTimeUnit.Minute);
        // A single record 2.5 hours ago makes a running hold of 150 minutes.
        records(2.5);
        start(null);
        Bitmap button = Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888);
        a.findViewById(R.id.btnMainIDid).getBackground().setBounds(0, 0, 100, 40);
        a.findViewById(R.id.btnMainIDid).getBackground().draw(new Canvas(button));
        // A pixel value of 0 is fully transparent, so the centre of the button background lets the
        // theme show through.
        assertEquals(0, button.getPixel(50, 20)); // the theme's background shows under the label
        for (String theme : new String[]{"white", "black"}) {
            Prefs.setGaugeTheme(app, theme);
            // Pausing and resuming is what makes the screen read the changed preferences again.
            controller.pause().resume();
            GaugeView gauge = (GaugeView) ((ViewGroup) a.findViewById(R.id.gaugePanel)).getChildAt(0);
            // The gauge sets its labels asynchronously, so the test waits until lowerLabel is set.
            Idle.until(() -> get(gauge, "lowerLabel") != null);
            assertEquals("(Scale in minutes)", get(gauge, "bottomLabel"));
            // 2.5 hours in the minute unit is 150. A tolerance of 0.5 allows for the seconds that
            // pass during the test.
            assertEquals(150f, (float) get(gauge, "secondaryValue"), 0.5f); // and the seconds since
            String shown = (String) get(gauge, "lowerLabel");
            assertTrue(shown, shown.startsWith("02:30:"));
            // Waiting for the label to change shows that the gauge keeps updating the hold time
            // while it is on screen.
            Idle.until(() -> !shown.equals(get(gauge, "lowerLabel"))); // ticks
            // Sizing the gauge and taking a snapshot make it pick a background renderer, which the
            // assertion checks against the theme.
            gauge.setViewSize(200, 200);
            gauge.getSnapshotForAppWidget();
            assertEquals(theme.equals("black") ? BlackGaugeRenderer.class : DigitalGaugeRenderer.class,
                    get(gauge, "backgroundRenderable").getClass());
        }
        Prefs.setTimeUnit(app, DisplayTimeUnit.Hour); // two and a half hours: two and a half units
        controller.pause().resume();
        GaugeView gauge = (GaugeView) ((ViewGroup) a.findViewById(R.id.gaugePanel)).getChildAt(0);
        // In the hour unit the same hold reads 2.5. The test polls because the resume reloads
        // asynchronously.
        Idle.until(() -> Math.abs((float) get(gauge, "secondaryValue") - 2.5f) < 0.01f);

        GaugeView unshown = new GaugeView(a); // its surface comes before the screen shows it
        // Delivers a 200 by 200 surface with a null texture to a gauge that was never laid out,
        // the order in which a surface can arrive before the view is shown.
        unshown.onSurfaceTextureAvailable(null, 200, 200);
        unshown.refresh();
        List<Float> frames = new ArrayList<>();
        // This subclass records each animation progress instead of drawing it, so the run can be
        // checked frame by frame.
        GaugeRenderer intro = new DigitalGaugeRenderer(a, unshown) {
            @Override
            protected void drawAnimationFrame(float progress) {
                frames.add(progress);
            }
        };
        intro.setSize(200, 200);
        // Runs the renderer on the test thread until the intro finishes.
        intro.run();
        assertEquals(1f, frames.get(frames.size() - 1), 0); // the intro ends on the full values
    }

    @Test
    public void figuresChartAndServerPredictionComeFromHistory() throws Exception {
        double[] at = new double[16];
        at[15] = 8;
        // Counting down from the newest record, each step adds i+1 hours. So at[14] is 23, at[13]
        // is 37, and at[0] is 8+120, or 128. Oldest to newest, the gaps are 1, 2, …, 15 hours.
        for (int i = 14; i >= 0; i--) at[i] = at[i + 1] + i + 1; // holds of 1..15 hours, the current one 8
        records(at);
        start(null);
        // The minimum is 1 hour, the average (1+…+15)/15 is 8, and the maximum is 15.
        assertEquals("MIN hours 1 8 15", text(R.id.minLabel) + " " + text(R.id.min) + " " + text(R.id.avg) + " " + text(R.id.max));
        // The prediction needs a user identifier from the server, so the test waits until one is
        // stored.
        Idle.until(() -> GuestUploads.hasUserIdentifier(app));

        // Records the request thread count so the second check can show that no new thread was
        // started.
        long threads = Idle.requestThreads();
        controller.pause().resume(); // now the server has the history to predict from
        Idle.until(() -> text(R.id.predication).equals(app.getString(R.string.predicationMaybe)));
        assertEquals(threads, Idle.requestThreads()); // sync and prediction share the app's request queue
        assertEquals("Relapse soon: Maybe", text(R.id.predicationLabel) + " " + text(R.id.predication));
        // Waits for three series, the third with ten values, before reading the chart.
        Idle.until(() -> chart().series.size() == 3 && chart().series.get(2).y.size() == 10); // with the tendency
        // Moves the looper clock one second ahead so the bar animation reaches its final values.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the bars grow in
        // These values match the last nine holds of the seeded history, 7 through 15 hours.
        assertEquals(Arrays.asList(7d, 8d, 9d, 10d, 11d, 12d, 13d, 14d, 15d), chart().series.get(0).y);
        assertEquals(8d, chart().series.get(1).y.get(9), 0);
    }

    private org.a.b.d chart() throws Exception {
        // Reads, by reflection, the "data" field of the "chart" field of the first child of the
        // chart panel.
        return (org.a.b.d) get(get(((ViewGroup) a.findViewById(R.id.chartPanel)).getChildAt(0), "chart"), "data");
    }

    @Test
    public void fewRecordsGiveNotEnoughData() throws Exception {
        // Two records give a single completed hold of 2 hours, which is shown as too little data
        // for a prediction.
        records(3, 1);
        start(null);
        Idle.until(() -> GuestUploads.hasUserIdentifier(app));
        controller.pause().resume();
        Idle.until(() -> text(R.id.predication).equals(app.getString(R.string.predicationNoEnoughData)));
    }

    @Test
    public void iDidWithReasonAndAmountSavesNewRecordThenShareAndRating() throws Exception {
        Prefs.setRecordAmount(app, true);
        // Sets the run counter one short of the tenth run.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("runTimes", 9).commit();
        // One completed hold of 1.5 hours shows as a maximum of "1" in hours.
        records(50, 48.5);
        start(null);
        assertEquals("1", text(R.id.max));
        Calendar now = Calendar.getInstance();
        // Saving at the current time opens the amount dialog because amount recording is on.
        Dialog amount = press(iDid(null, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE)));
        ((NumberPicker) custom(amount)).setValue(3);
        press(amount);
        // The new record ends a 48.5-hour hold, so the maximum becomes 48.
        Idle.until(() -> text(R.id.max).equals("48"));
        Event saved = db.getActionDateDao().getHistory().getLast();
        assertEquals("Other 3", saved.getReason() + " " + saved.getAmount());

        // Beating the old maximum of 1 opens the new-record dialog.
        Dialog record = shown("BreakRecordDialogFragment");
        record.findViewById(R.id.btnBreakRecordShare).performClick();
        // The started intent is a chooser; the share intent sits in its EXTRA_INTENT.
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(" " + text(record, R.id.txtBreakRecordNewRecord) + "!"));

        record.findViewById(R.id.btnBreakRecordClose).performClick(); // the 10th run asks for a rating
        // next() waits for the rating question that opens after the record dialog closes.
        press(press(next(record))); // helpful: yes; rate: ok
        assertEquals("market://details?id=" + app.getPackageName(), started().getDataString());
        assertFalse(Prefs.isAskForRate(app));
    }

    @Test
    public void iDidWithNewReasonRefusesFutureTimeThenSavesAndEncourages() throws Exception {
        Calendar now = Calendar.getInstance();
        // Waits while the time is 23:58 or later, for example at 1438 minutes or more, so that
        // 23:59 today is still in the future. It sleeps 5 seconds between checks.
        while (now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE) >= 23 * 60 + 58) { // 23:59 must lie ahead
            Thread.sleep(5000);
            now = Calendar.getInstance();
        }
        records(50, 10);
        start(null);
        Dialog error = press(iDid("Stress", 23, 59));
        // The future time is refused with an error dialog, and the history keeps its two records.
        assertEquals(app.getString(R.string.furtherDateNotAllow), text(error, android.R.id.message));
        assertEquals(2, db.getActionDateDao().getHistory().count());

        Dialog time = iDid("Stress", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        // The activity is stopped before the time is confirmed, so the save completes while the
        // screen is not visible.
        controller.pause().stop(); // left while saving: the encouragement is held back, shown on return, once
        press(time);
        // The stopped activity keeps the encouragement fragment in this field instead of showing
        // it.
        Idle.until(() -> get(a, "encourageFragment") != null);
        controller.start().resume();
        Dialog encourage = shown("EncourageDialogFragment");
        controller.pause().resume();
        // After a second pause and resume, the looper is allowed to settle before the saved row is
        // checked.
        Idle.settle();
        Event saved = db.getActionDateDao().getHistory().getLast();
        // With amount recording off, the saved amount is 1.
        assertEquals("Stress 1", saved.getReason() + " " + saved.getAmount());
        assertEquals(app.getString(R.string.defaultEncourage1), text(encourage, R.id.txtEncourageText));
    }

    @Test
    public void spinnerSwitchesTheTrackedAddiction() throws Exception {
        records(3, 1);
        // The insert returns the new id, which is converted to a string for Prefs.
        String coffee = db.getAddictionDao().insert("", "Coffee", DisplayTimeUnit.Day, false, 0f).toString();
        Prefs.setAddictionId(app, coffee);
        // Coffee's figures later read a 2-day minimum, the 48-hour gap between these two records.
        records(96, 48);
        Prefs.setAddictionId(app, "1");
        AddictionSync.syncAddictionById(app, coffee); // Coffee tracked, as chosen earlier

        start(null);
        // Coffee uses the day unit, so the 48-hour hold reads as 2 days.
        assertEquals("MIN days 2", text(R.id.minLabel) + " " + text(R.id.min));

        Spinner spinner = (Spinner) a.findViewById(R.id.spinner);
        // The spinner fills asynchronously, so the test waits until both addictions are listed.
        Idle.until(() -> spinner.getCount() == 2);
        assertEquals("Coffee", text(spinner.getSelectedView(), R.id.txtRowCategoryTitle));
        // 1 minus the position flips between the two rows, whichever of them is selected.
        spinner.setSelection(1 - spinner.getSelectedItemPosition()); // "Other"
        Idle.until(() -> text(R.id.minLabel).equals("MIN hours"));
        // Back on id "1", the records from 3 and 1 hours ago give a 2-hour minimum.
        assertEquals("1 2", Prefs.getAddictionId(app) + " " + text(R.id.min));
    }

    @Test
    public void upgradeShowsWhatsNewAndMenusLeadToTheirScreens() throws Exception {
        // A stored version one below the current one counts as an upgrade.
        Prefs.setAppVersionCode(app, AppInfo.getVersionCode(app) - 1);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("AUTO_SUM_cloudService", false)
                .putString("accountUserIdentifier", "ABCDE").commit();
        start(null);
        shown("WhatsNewDialogFragment");
        // Showing the dialog also stores the current version, so the dialog does not come up
        // again.
        assertEquals(AppInfo.getVersionCode(app), Prefs.getAppVersionCode(app));

        a.findViewById(R.id.btnMainShowHistory).performClick();
        assertEquals(HistoryActivity.class.getName(), started().getComponent().getClassName());
        shadowOf(a).clickMenuItem(R.id.miSettings);
        assertEquals(MainPreferenceActivity.class.getName(), started().getComponent().getClassName());
        shadowOf(a).clickMenuItem(R.id.miHelp);
        Dialog help = shown("HelpDialogFragment");
        assertEquals(app.getString(R.string.menuTitleHelp), text(help, android.R.id.title));
        // The help page URL is opened over a real connection. The content type and heading show
        // that the page is actually served.
        URLConnection page = new URL(shadowOf((WebView) help.findViewById(R.id.webView)).getLastLoadedUrl()).openConnection();
        assertEquals("text/html; charset=utf-8", page.getContentType());
        assertTrue(new Scanner(page.getInputStream()).useDelimiter("\\A").next().contains("<h3>Main screen</h3>"));
        shadowOf(a).clickMenuItem(R.id.miAbout);
        shown("AboutDialogFragment");

        shadowOf(a).clickMenuItem(R.id.miShareQuitProcess); // cloud is off: offers to enable it first
        // Accepting the offer turns the cloud service on before the share goes ahead.
        press(ShadowDialog.getLatestDialog());
        assertTrue(Prefs.isCloudService(app));
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text carries the stored identifier as the dashboard's query parameter.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("dashboard/view?userIdentifier=ABCDE"));
    }
}
