/*
 * Robolectric tests that start the app's activities against a StubServer and check, after each
 * sync step, that the server's records for the account identifier match the app's database. Each
 * test gets its own server: setUp starts it and tearDown stops it. The helper local() reads a
 * table into a sorted set of "client id|server id|content" strings, and agree() builds the same
 * strings from the server's four record lists and compares them table by table. Tests wait on
 * agree() through Idle.until. They use post() to act as another device, and use find(),
 * okLatestDialog() and swipe() to drive the screens.
 */
package com.dalrolio.android.imquit.sync;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrolio.android.common.AppInfo;
import com.dalrolio.android.common.container.StorageApplication;
import com.dalrolio.android.imquit.Idle;
import com.dalrolio.android.imquit.R;
import com.dalrolio.android.imquit.activity.SetupWizardActivity;
import com.dalrolio.android.imquit.activity.main.MainActivity;
import com.dalrolio.android.imquit.activity.preference.MainPreferenceActivity;
import com.dalrolio.android.imquit.addiction.Prefs;
import com.dalrolio.android.imquit.db.AppDatabase;
import com.dalrolio.android.imquit.db.HistoryTable;
import com.dalrolio.web.imquit.dto.json.response.data.RestoreResponse;
import com.dalrolio.web.imquit.stub.StubServer;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Cloud sync from the app's start against the server stand-in; after each step the server and the database agree. */
@RunWith(RobolectricTestRunner.class)
public class CloudSyncTest {
    private final StorageApplication app = (StorageApplication) RuntimeEnvironment.getApplication();
    /**
     * registerDao returns the AppDatabase that local() queries directly, bypassing the app's sync
     * code.
     */
    private final AppDatabase db = app.registerDao(new AppDatabase(app));
    /**
     * Assigned in setUp and stopped in tearDown, so each test talks to a server it started itself.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String id() {
        // Empty when no identifier has been stored; cloudOffSendsNothing asserts exactly that, and
        // the restore test waits for it to become non-empty.
        return Prefs.getAccountUserIdentifier(app);
    }

    private ActivityController<MainActivity> startReturning() {
        // Stores the current version code before MainActivity is built and set up;
        // firstStartGetsIdentifierAndShowsWizard skips this step and expects SetupWizardActivity
        // to be started.
        Prefs.setAppVersionCode(app, AppInfo.getVersionCode(app));
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    // Each table's rows as "client id|server id|content", in the app's database and on the server
    private static final String[][] TABLES = {{"addiction", "name"}, {"reason", "reason"},
            {"action_date", "actionDate"}, {"encourage", "encourageText"}};

    /**
     * content is spliced into the SQL as a column name, and TABLES uses the same word for the
     * server field, so it must name a real column. IFNULL turns a row not yet uploaded into an
     * empty middle part: row 3 with reason "Coffee" gives "3||Coffee". The TreeSet makes the
     * comparison in agree() ignore row order, and identical rows count once.
     */
    private Set<String> local(String table, String content) {
        return db.execute(d -> {
            Set<String> rows = new TreeSet<>();
            // try-with-resources closes the cursor even if a read fails.
            try (Cursor c = d.rawQuery("SELECT _id||'|'||IFNULL(server_side_id,'')||'|'||" + content + " FROM " + table, null)) {
                while (c.moveToNext()) rows.add(c.getString(0));
            }
            return rows;
        });
    }

    /**
     * Returns false while the server has no records for id(), so Idle.until(this::agree) keeps
     * waiting until the first upload lands.
     */
    private boolean agree() throws Exception {
        RestoreResponse r = server.records(id());
        // The list order must match the rows of TABLES: addictions to addiction.name, reasons to
        // reason.reason, histories to action_date.actionDate, encourages to
        // encourage.encourageText.
        List<?>[] lists = r == null ? null : new List<?>[]{r.addictions, r.reasons, r.histories, r.encourages};
        // A null response skips the loop, and the final return then gives false.
        for (int i = 0; lists != null && i < 4; i++) {
            Set<String> remote = new TreeSet<>();
            for (Object o : lists[i]) {
                Class<?> t = o.getClass();
                // Reads public fields by reflection; a missing field throws NoSuchFieldException
                // out of agree() instead of returning false.
                remote.add(t.getField("client_side_id").get(o) + "|" + t.getField("server_side_id").get(o) + "|" + t.getField(TABLES[i][1]).get(o));
            }
            // The first table that differs ends the check, so every one of the four must match for
            // a true result.
            if (!remote.equals(local(TABLES[i][0], TABLES[i][1]))) return false;
        }
        return lists != null;
    }

    // Another device calling the server
    private static String post(String path, String json) throws IOException {
        // path is appended after /imquit/user/, for example "guestUploadData" or "newIdentifier".
        HttpURLConnection c = (HttpURLConnection) new URL("https://www.server.example:9648/imquit/user/" + path).openConnection();
        // setDoOutput together with writing the body makes HttpURLConnection send a POST.
        c.setDoOutput(true);
        // Every apostrophe becomes a double quote, so JSON can be written in Java strings without
        // escaping: {'a':1} is sent as {"a":1}. Text values therefore cannot contain an
        // apostrophe.
        c.getOutputStream().write(json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        // The "\\A" delimiter makes next() return the whole response body as one token.
        return new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    private static <T extends View> T find(View v, Class<T> type, String text) {
        // Depth-first and in pre-order: the first view of the given type whose text equals text
        // wins, and a null text matches any view of that type. The cast to TextView holds for the
        // Button and EditText lookups used here.
        if (type.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type, text);
            if (found != null) return found;
        }
        return null;
    }

    private static void okLatestDialog() throws Exception {
        // Settles first so the dialog opened by the previous click is the latest one before its
        // positive button is pressed.
        Idle.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void swipe(ViewPager pager) {
        pager.beginFakeDrag();
        // Dragging left by 70% of the width moves to the next page.
        pager.fakeDragBy(-0.7f * pager.getWidth());
        pager.endFakeDrag();
        // Advances the main looper's clock by one second so the pager's delayed settling work
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Robolectric draws no frames: run the two a device would draw to end the settling
        pager.computeScroll();
        pager.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // First start: a new identifier from the server, the defaults uploaded under it, and the four-page wizard
    // (manage addictions, record, cloud with the identifier, history) that closes on a swipe past its last page
    @Test
    public void firstStartGetsIdentifierAndShowsWizard() throws Exception {
        // Built without startReturning, so no version code is stored, and the test expects
        // SetupWizardActivity to be the next started activity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SetupWizardActivity.class.getName(), next.getComponent().getClassName());
        Idle.until(this::agree); // here the identifier answers while the main screen starts, before the wizard
        SetupWizardActivity wizard = Robolectric.buildActivity(SetupWizardActivity.class, next).setup().get();
        Idle.settle();
        ViewPager pager = (ViewPager) wizard.findViewById(R.id.viewPagerWizardSetup);
        assertEquals(4, pager.getAdapter().getCount());
        assertTrue(wizard.findViewById(R.id.pageIndicatorWizardSetup).isShown());
        find(pager, Button.class, wizard.getString(R.string.manageAddictions)).performClick();
        // The manage-addictions button opens a dialog; the test waits for it to be showing, then
        // dismisses it before swiping.
        Idle.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        // Two swipes move from page index 0 to 2, the cloud page, whose text should contain the
        // identifier.
        swipe(pager);
        swipe(pager);
        assertEquals(wizard.getString(R.string.wizardCloudWithIdentifier, id()),
                ((TextView) wizard.findViewById(R.id.txtIdentifier)).getText().toString());
        swipe(pager);
        // After the third swipe the last page is showing and the wizard stays open; the fourth
        // swipe goes past it and finishes the wizard.
        assertFalse(wizard.isFinishing());
        swipe(pager);
        assertTrue(wizard.isFinishing());
    }

    // Cloud on, on resume: what the app made goes up under a guest account (createGuestAndUploadData); then what
    // another device added comes back (getLastDataChangeNumber, syncData) and what the app made or changed goes
    // up (guestUploadData), with the server ids stored
    @Test
    public void resumeUploadsAndSyncs() throws Exception {
        ActivityController<MainActivity> main = startReturning();
        // The first agreement means the initial guest upload is complete, so the edits below count
        // as later changes.
        Idle.until(this::agree);
        HistoryTable history = db.getActionDateDao();
        // Changes history row "1" and adds one more, so both an update and a creation must reach
        // the server.
        history.updateHistory("1", "2020-01-10", "08:00:00", 1, 1);
        history.addHistory("2020-01-12", "09:30:00", 1, 2);
        // Another device adds reason "Party" with client id 50 under the same identifier; the
        // final assertion expects a local row whose _id is 50.
        post("guestUploadData", "{'userIdentifier':'" + id() + "','uploadDataRequest':{'createdReasons':"
                + "[{'client_side_id':50,'reason':'Party'}]}}");
        // Pausing and resuming is what starts the next sync round.
        main.pause().resume();
        Idle.until(this::agree);
        assertEquals(2, server.records(id()).histories.size());
        assertTrue(local("reason", "reason").stream().anyMatch(r -> r.startsWith("50|") && r.endsWith("|Party")));
    }

    // Cloud off: nothing is sent, not even the guest upload
    @Test
    public void cloudOffSendsNothing() throws Exception {
        // commit() writes synchronously, so cloud sync is already off when MainActivity first
        // reads the setting.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("AUTO_SUM_cloudService", false).commit();
        startReturning();
        Idle.settle();
        assertEquals("", id());
        // Every history row keeps an empty server id, so its string contains "||"; amount is read
        // only to fill the third part.
        assertTrue(local("action_date", "amount").stream().allMatch(r -> r.contains("||")));
    }

    // Restore from the settings' identifier dialog: another device's account replaces a fresh install's records
    @Test
    public void restoreByIdentifierBringsAccountRecords() throws Exception {
        // Creates a second account directly on the server and reads the new identifier from the
        // JSON response.
        String other = new ObjectMapper().readTree(post("createGuestAndUploadData", "{'createdAddictions':[{'client_side_id':1,"
                + "'category':'smoking','name':'Smoking','time_unit':3}],'createdReasons':[{'client_side_id':2,'reason':'Coffee'}],"
                + "'createdHistories':[{'client_side_id':4,'actionDate':'2020-01-10 08:00:00','reason_id':2,'addiction_id':1}],"
                + "'createdEncourages':[{'client_side_id':1,'encourageText':'Keep going'}]}")).get("userIdentifier").asText();
        MainActivity main = startReturning().get();
        // Waits for this install to get its own identifier first, so the restore replaces an
        // existing account.
        Idle.until(() -> !id().isEmpty());
        shadowOf(main).clickMenuItem(R.id.miSettings);
        // Starts the settings screen from the intent recorded by the menu click.
        MainPreferenceActivity settings = Robolectric.buildActivity(MainPreferenceActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ((PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentByTag("settingsFragment"))
                .findPreference("identifier").performClick();
        Idle.settle();
        ((DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("IdentifierDialogFragment"))
                .getDialog().findViewById(R.id.btnIdentifierSync).performClick();
        // Confirms the dialog shown after the sync button is pressed, before the identifier input
        // dialog appears.
        okLatestDialog();
        Idle.settle();
        // The identifier is typed in lower case; the test then expects id() to equal the server's
        // form of the identifier.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class, null).setText(other.toLowerCase());
        okLatestDialog();
        // Both conditions must hold at once: the identifier has switched and the records have been
        // restored.
        Idle.until(() -> other.equals(id()) && agree());
        assertEquals(other, ((PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentByTag("settingsFragment"))
                .findPreference("identifier").getSummary().toString());
    }

    // An identifier that another device replaced: the next resume shows "identifier changed" and keeps the data
    @Test
    public void replacedIdentifierShowsChangedDialog() throws Exception {
        ActivityController<MainActivity> main = startReturning();
        Idle.until(this::agree);
        String old = id();
        // Posts the current identifier as a JSON string to newIdentifier, acting as another device
        // that replaces it.
        post("newIdentifier", "'" + old + "'");
        main.pause().resume();
        Idle.until(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(app.getString(R.string.diagContentIdentifierChanged),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // The stored identifier is still the old one after the dialog appears.
        assertEquals(old, id());
    }
}
