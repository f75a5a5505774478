/*
 * Robolectric tests for each setting on MainPreferenceActivity, opened the same way a user opens
 * it: through the Settings item of MainActivity's toolbar menu. Each test clicks a preference by
 * key, then works the AlertDialog it opens with row(), press() and type(). It checks the
 * preference summary, the Prefs values and the AppDatabase rows. Idle.settle() runs after each
 * step, so posted work and new dialogs are in place before the next check. back() finishes the
 * settings and cycles the main screen, which stays alive for the whole test, so changes can be
 * read off its views.
 */
package com.dalrolio.android.imquit.activity.preference;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.widget.Toolbar;
import android.view.*;
import android.widget.*;

import com.dalrolio.android.common.AppInfo;
import com.dalrolio.android.common.container.StorageApplication;
import com.dalrolio.android.imquit.Idle;
import com.dalrolio.android.imquit.R;
import com.dalrolio.android.imquit.activity.ThemeDialogActivity;
import com.dalrolio.android.imquit.activity.main.MainActivity;
import com.dalrolio.android.imquit.addiction.DisplayTimeUnit;
import com.dalrolio.android.imquit.addiction.Prefs;
import com.dalrolio.android.imquit.db.AppDatabase;
import com.dalrolio.android.imquit.model.Addiction;
import com.dalrolio.android.imquit.model.IdLabel;
import com.dalrolio.android.imquit.model.StoredEntry;

import com.dalrolio.web.imquit.stub.StubServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import java.util.*;

import static android.content.DialogInterface.*;
import static java.util.stream.Collectors.toList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Each setting's job, on the settings screen that the main screen's menu opens. */
@RunWith(RobolectricTestRunner.class)
public class MainPreferenceActivityTest {
    private final StorageApplication app = (StorageApplication) RuntimeEnvironment.getApplication();
    private final AppDatabase db = app.registerDao(new AppDatabase(app));
    private StubServer server;
    /**
     * Kept so back() can restart the same main screen that opened the settings.
     */
    private ActivityController<MainActivity> main;
    private MainPreferenceActivity act;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        Prefs.setAppVersionCode(app, AppInfo.getVersionCode(app));
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Lets the main screen's loads finish before the menu is used.
        Idle.settle();
        // performIdentifierAction returns true only when the item was handled, so a missing
        // Settings action fails here.
        assertTrue(((Toolbar) main.get().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.miSettings, 0));
        // The settings activity is built from the intent the main screen actually started.
        act = Robolectric.buildActivity(MainPreferenceActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
        Idle.settle();
    }

    @After
    public void tearDown() {
        // Only the server is stopped here.
        server.stop();
    }

    private Preference pref(String key) {
        // Looks up the fragment by its "settingsFragment" tag; a key it does not know makes the
        // caller throw on null.
        return ((PreferenceFragmentCompat) act.getSupportFragmentManager().findFragmentByTag("settingsFragment")).findPreference(key);
    }

    private String summary(String key) {
        // String.valueOf turns a null summary into "null" instead of throwing.
        return String.valueOf(pref(key).getSummary());
    }

    private void click(String key) throws Exception {
        pref(key).performClick();
        // Settling lets the preference's dialog or follow-up work appear before the test goes on.
        Idle.settle();
    }

    private static AlertDialog dialog() {
        // Throws ClassCastException if the latest dialog is not an AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Checks the row at this position, or with this text; -1 is the last row, which creates a new entry. */
    private static void row(Object at) throws Exception {
        ListView l = dialog().getListView();
        // An Integer wraps around the row count: with 3 rows, -1 becomes (-1+3)%3, or 2, the last
        // row, while 0 stays 0. Any other value is looked up by text through the ArrayAdapter.
        int p = at instanceof Integer ? ((Integer) at + l.getCount()) % l.getCount() : ((ArrayAdapter) l.getAdapter()).getPosition(at);
        // Passes a freshly built row view and uses the position as the id as well.
        l.performItemClick(l.getAdapter().getView(p, null, l), p, p);
        Idle.settle();
    }

    private static void press(int button) throws Exception {
        dialog().getButton(button).performClick();
        Idle.settle();
    }

    private static EditText edit(View v) {
        // Searches depth first in child order and returns the first EditText found, or null if
        // there is none.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = edit(((ViewGroup) v).getChildAt(i));
            if (e != null) return e;
        }
        return v instanceof EditText ? (EditText) v : null;
    }

    private static void type(String text) throws Exception {
        // Fills the first EditText in the latest dialog's window, then confirms with the positive
        // button.
        edit(dialog().getWindow().getDecorView()).setText(text);
        press(BUTTON_POSITIVE);
    }

    private static String message() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Deletes the checked row, after checking the confirmation's message. */
    private void delete(int message) throws Exception {
        // The neutral button on a checked row asks for confirmation first.
        press(BUTTON_NEUTRAL);
        assertEquals(app.getString(message), message());
        press(BUTTON_POSITIVE);
    }

    private Addiction current() {
        // The addiction whose id Prefs holds as the current one.
        return db.getAddictionDao().getById(Prefs.getAddictionId(app));
    }

    private List<String> reasons() {
        // Reason names in the order getReasonCounts returns them.
        return db.getReasonDao().getReasonCounts().stream().map(StoredEntry::getName).collect(toList());
    }

    private List<String> encourages() {
        return db.getEncourageDao().getLocalEncourages().stream().map(IdLabel::getLabel).collect(toList());
    }

    /** Leaves the settings for the main screen. */
    private View back() throws Exception {
        act.finish();
        // Finishing the settings does not resume the main screen under Robolectric, so the
        // controller is cycled by hand to make it reload.
        main.pause().stop().restart().resume();
        Idle.settle();
        return main.get().getWindow().getDecorView();
    }

    @Test
    public void addictionChosen() throws Exception {
        // The insert returns the new row's id.
        Integer id = db.getAddictionDao().insert("game", "Gaming", DisplayTimeUnit.Day, false, 0f);
        click("addictionManagement");
        row("Gaming");
        press(BUTTON_POSITIVE);
        assertEquals(id.toString(), Prefs.getAddictionId(app));
        assertEquals("Gaming", summary("addictionManagement"));
        // The time unit summary follows the newly chosen addiction's unit, Day.
        assertEquals("day", summary("timeUnit"));
    }

    @Test
    public void addictionAdded() throws Exception {
        click("addictionManagement");
        // The last row creates a new entry; the first row of the dialog that follows is then
        // picked before the name is typed.
        row(-1);
        row(0);
        type("Coffee");
        assertEquals("Coffee", current().getName());
        assertEquals("Coffee", summary("addictionManagement"));
    }

    @Test
    public void addictionNamedOtherInAnyCaseRefused() throws Exception {
        click("addictionManagement");
        row(-1);
        row(0);
        // The lowercase name still conflicts with the built-in "Other", so the test expects a
        // toast and still only one addiction.
        type("other");
        assertEquals(app.getString(R.string.errorNameConflict), ShadowToast.getTextOfLatestToast());
        assertEquals(1, db.getAddictionDao().loadAll(false).size());
    }

    @Test
    public void addictionRenamed() throws Exception {
        db.getAddictionDao().insert("game", "Gaming", DisplayTimeUnit.Hour, false, 0f);
        click("addictionManagement");
        row("Gaming");
        // With a row checked, the negative button starts editing it.
        press(BUTTON_NEGATIVE);
        row(0);
        type("Games");
        assertEquals("Games", current().getName());
        assertEquals("Games", summary("addictionManagement"));
    }

    @Test
    public void addictionDeleted() throws Exception {
        // Makes Gaming the current addiction, so deleting it must switch the current one.
        Prefs.setAddictionId(app, db.getAddictionDao().insert("game", "Gaming", DisplayTimeUnit.Hour, false, 0f).toString());
        click("addictionManagement");
        row("Gaming");
        delete(R.string.addictionWillBeDeleted);
        // The current addiction falls back to id "1", "Other".
        assertEquals("1", Prefs.getAddictionId(app));
        assertEquals("Other", summary("addictionManagement"));
        assertEquals(1, db.getAddictionDao().loadAll(false).size());
    }

    @Test
    public void timeUnitChosen() throws Exception {
        click("timeUnit");
        // Picks the row by the enum's ordinal, which assumes the list follows the enum order.
        row(DisplayTimeUnit.Day.ordinal());
        press(BUTTON_POSITIVE);
        assertEquals("day", summary("timeUnit"));
        assertEquals(DisplayTimeUnit.Day.getDbValue(), current().getTimeUnit());
        // The main screen shows the new unit in its minimum label.
        assertEquals("MIN days", text(back(), R.id.minLabel));
    }

    @Test
    public void reasonAdded() throws Exception {
        click("reason");
        // "Other" is the first row of the reason list.
        assertEquals("Other", dialog().getListView().getItemAtPosition(0));
        row(-1);
        type("Stress");
        assertTrue(reasons().contains("Stress"));
    }

    @Test
    public void reasonEdited() throws Exception {
        db.getReasonDao().addReason("Stress");
        click("reason");
        row("Stress");
        press(BUTTON_NEGATIVE);
        type("Boredom");
        assertTrue(reasons().contains("Boredom"));
        assertFalse(reasons().contains("Stress"));
    }

    @Test
    public void reasonDeleted() throws Exception {
        db.getReasonDao().addReason("Stress");
        click("reason");
        row("Stress");
        delete(R.string.reasonWillBeDeleted);
        assertFalse(reasons().contains("Stress"));
    }

    @Test
    public void duplicateReasonRefused() throws Exception {
        // The size is taken before the dialog opens; a refused duplicate must leave it unchanged.
        int before = reasons().size();
        click("reason");
        row(-1);
        type("Other");
        assertEquals(app.getString(R.string.errorNameConflict), ShadowToast.getTextOfLatestToast());
        assertEquals(before, reasons().size());
    }

    @Test
    public void encourageAdded() throws Exception {
        int before = encourages().size();
        click("encourage");
        row(-1);
        type("Keep going");
        assertTrue(encourages().contains("Keep going"));
        // The summary shows the count, which is now one more than before.
        assertEquals(app.getString(R.string.summaryCountOfEncourages, before + 1), summary("encourage"));
    }

    @Test
    public void encourageEdited() throws Exception {
        click("encourage");
        row(0);
        press(BUTTON_NEGATIVE);
        type("Well done");
        assertEquals("Well done", encourages().get(0));
    }

    @Test
    public void encourageDeleted() throws Exception {
        int before = encourages().size();
        click("encourage");
        row(0);
        delete(R.string.encourageWillBeDeleted);
        assertEquals(before - 1, encourages().size());
        // Deleting the only encouragement leaves none and shows the disabled text. For example,
        // before = 1 gives 0 left and R.string.disabled; otherwise the summary shows the new
        // count.
        assertEquals(app.getString(before == 1 ? R.string.disabled : R.string.summaryCountOfEncourages, before - 1), summary("encourage"));
    }

    @Test
    public void cloudTurnedOff() throws Exception {
        // The cloud service starts on, so one click turns it off and opens the explanation.
        click("AUTO_SUM_cloudService");
        assertFalse(Prefs.isCloudService(app));
        assertEquals(app.getString(R.string.diagContentCloudDisabled), message());
        assertFalse(pref("identifier").isEnabled());
        // With the cloud off, the identifier setting is disabled and its summary is empty.
        assertEquals("", summary("identifier"));
    }

    private View identifierDialog() throws Exception {
        click("identifier");
        // The dialog fragment's view holds the identifier text and its buttons.
        return ((DialogFragment) act.getSupportFragmentManager().findFragmentByTag("IdentifierDialogFragment")).getView();
    }

    @Test
    public void identifierShownAndShared() throws Exception {
        String id = Prefs.getAccountUserIdentifier(app);
        assertEquals(id, summary("identifier"));
        View v = identifierDialog();
        assertEquals(id, text(v, R.id.txtIdentifierIdentifier));
        assertEquals(app.getString(R.string.prefTitleIdentifier), text(v.getRootView(), android.R.id.title));
        v.findViewById(R.id.btnIdentifierShare).performClick();
        // The share goes through a chooser; the share intent is its EXTRA_INTENT.
        Intent share = shadowOf(act).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("userIdentifier=" + id));
    }

    @Test
    public void newIdentifierFromServer() throws Exception {
        String old = Prefs.getAccountUserIdentifier(app);
        View v = identifierDialog();
        v.findViewById(R.id.btnIdentifierNewIdentifier).performClick();
        // The positive press confirms the request for a new identifier.
        press(BUTTON_POSITIVE);
        // The server replies asynchronously, so the test waits until the stored identifier
        // changes.
        Idle.until(() -> !old.equals(Prefs.getAccountUserIdentifier(app)));
        String id = Prefs.getAccountUserIdentifier(app);
        // The server now holds records for the new identifier, and the open dialog shows it too.
        assertNotNull(server.records(id));
        assertEquals(id, text(v, R.id.txtIdentifierIdentifier));
        assertEquals(id, summary("identifier"));
    }

    @Test
    public void unknownIdentifierRefused() throws Exception {
        String id = Prefs.getAccountUserIdentifier(app);
        identifierDialog().findViewById(R.id.btnIdentifierSync).performClick();
        press(BUTTON_POSITIVE);
        // An identifier the server does not know gets an error message and leaves the stored
        // identifier unchanged.
        type("zzzzz");
        Idle.until(() -> app.getString(R.string.diagContentIdentifierIncorrect).equals(message()));
        assertEquals(id, Prefs.getAccountUserIdentifier(app));
        assertEquals(id, summary("identifier"));
    }

    @Test
    public void costSaved() throws Exception {
        click("AUTO_SUM_cost");
        type("2.5");
        assertEquals("2.5", summary("AUTO_SUM_cost"));
        // The typed cost is stored on the current addiction as well as shown in the summary.
        assertEquals(2.5f, current().getCost(), 0);
    }

    @Test
    public void recordAmountSaved() throws Exception {
        click("AUTO_SUM_recordAmount");
        assertTrue(Prefs.isRecordAmount(app));
        // The switch is written to Prefs and to the current addiction.
        assertTrue(current().isRecordAmount());
    }

    @Test
    public void compareTypeChosen() throws Exception {
        click("AUTO_SUM_compareType");
        // The second row stores "last".
        row(1);
        assertEquals("last", Prefs.getCompareType(app));
        assertEquals(app.getString(R.string.gaugeCompareWithLast), summary("AUTO_SUM_compareType"));
        // a stored value that no entry offers (an option since removed) keeps the summary, on this screen and a new one
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("AUTO_SUM_compareType", "removed").commit();
        assertEquals(app.getString(R.string.gaugeCompareWithLast), summary("AUTO_SUM_compareType"));
        // Setting up a fresh settings screen while "removed" is stored must not throw.
        Robolectric.buildActivity(MainPreferenceActivity.class).setup();
    }

    @Test
    public void buttonLabelSaved() throws Exception {
        click("AUTO_SUM_failedButtonLabel");
        type("Slipped");
        assertEquals("Slipped", summary("AUTO_SUM_failedButtonLabel"));
        assertEquals("Slipped", text(back(), R.id.btnMainIDid));
    }

    @Test
    public void themeChosen() throws Exception {
        click("theme");
        // The theme chooser is started for a result, and that intent is reused to build it.
        Intent intent = shadowOf(act).getNextStartedActivityForResult().intent;
        ThemeDialogActivity theme = Robolectric.buildActivity(ThemeDialogActivity.class, intent).setup().get();
        ViewPager pager = theme.findViewById(R.id.viewPagerDialogTheme);
        assertEquals(0, pager.getCurrentItem());
        assertEquals("Dark", pager.getAdapter().getPageTitle(1));
        pager.setCurrentItem(1);
        Idle.settle();
        // Pressing the select button on the second page picks the dark theme and finishes the
        // chooser.
        theme.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.btnThemeSelectTheme).performClick();
        assertTrue(theme.isFinishing());
        assertEquals("black", Prefs.getGaugeTheme(app));
        // Delivers the chooser's OK result back to the settings so it can refresh its summary.
        shadowOf(act).receiveResult(intent, Activity.RESULT_OK, null);
        assertEquals("Dark", summary("theme"));
        // On the main screen, the dark theme colours the toolbar Grey_P800.
        assertEquals(app.getResources().getColor(R.color.Grey_P800),
                ((ColorDrawable) back().findViewById(R.id.toolbar).getBackground()).getColor());
    }

    @Test
    public void dataCleared() throws Exception {
        // A fresh database holds one history row, hence a count of 1.
        assertEquals(app.getString(R.string.summaryCountOfHistory, 1), summary("clearAddictionData"));
        click("clearAddictionData");
        assertEquals(app.getString(R.string.addictionDataWillBeDeleted), message());
        press(BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.summaryNoHistory), summary("clearAddictionData"));
        assertFalse(pref("clearAddictionData").isEnabled());
        // After clearing, the addiction with id "1" has no history left.
        assertEquals(0, (int) db.getActionDateDao().countHistories("1"));
    }
}
