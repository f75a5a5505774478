/*
 * Robolectric tests for the gauge home-screen widget. setUp stores the version code and inserts
 * two addictions, Smoking (Day) and Coffee (Hour). The tests rely on list choice 0 being Smoking
 * and choice 1 being Coffee. addWidget follows the host's path: it creates a widget, finds the
 * configure activity named in the provider XML, runs it, picks a list item, confirms, checks the
 * result, and then runs the started services that draw the widget. The tests then check the drawn
 * bitmap, one refresh alarm per widget, and the activity a tap opens.
 */
package com.dalrolio.android.imquit.widget;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;

import com.dalrolio.android.common.AppInfo;
import com.dalrolio.android.common.container.StorageApplication;
import com.dalrolio.android.imquit.Idle;
import com.dalrolio.android.imquit.R;
import com.dalrolio.android.imquit.activity.main.MainActivity;
import com.dalrolio.android.imquit.addiction.DisplayTimeUnit;
import com.dalrolio.android.imquit.addiction.Prefs;
import com.dalrolio.android.imquit.db.AppDatabase;
import com.dalrolio.web.imquit.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * NATIVE graphics mode renders real pixels, which the pixel count in
 * configuredWidgetShowsTheChosenAddictionsGauge needs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GaugeWidgetTest {
    private final StorageApplication app = (StorageApplication) RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    /**
     * Row ids returned by insert; the tests compare them as strings with Prefs.getAddictionId.
     */
    private Integer smoking, coffee;

    @Before
    public void setUp() throws Exception {
        Prefs.setAppVersionCode(app, AppInfo.getVersionCode(app));
        AppDatabase db = app.registerDao(new AppDatabase(app));
        smoking = db.getAddictionDao().insert("smoking", "Smoking", DisplayTimeUnit.Day, false, 0f);
        coffee = db.getAddictionDao().insert("other", "Coffee", DisplayTimeUnit.Hour, false, 0f);
    }

    /** Adds a widget as the host does: the provider XML's configure activity, then the user's choice. */
    private int addWidget(int choice) throws Exception {
        int id = widgets.createWidget(GaugeAppWidgetProvider.class, R.layout.widget_gauge);
        // Reads the configure activity from the provider's meta-data XML, so the test fails if the
        // manifest or the XML does not name it.
        ActivityInfo receiver = app.getPackageManager().getReceiverInfo(
                new ComponentName(app, GaugeAppWidgetProvider.class), PackageManager.GET_META_DATA);
        XmlResourceParser xml = app.getResources().getXml(receiver.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
        while (!"appwidget-provider".equals(xml.getName())) xml.next();
        String configure = xml.getAttributeValue("http://schemas.android.com/apk/res/android", "configure");
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClassName(app, configure).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        // Remembers the dialog shown before, so the wait below detects the configure activity's
        // new dialog.
        Dialog shown = ShadowDialog.getLatestDialog();
        Activity config = Robolectric.buildActivity(Class.forName(configure).asSubclass(Activity.class), intent).setup().get();
        Idle.until(() -> ShadowDialog.getLatestDialog() != shown);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position and id are both choice, selecting that list row before the positive button
        // confirms it.
        dialog.getListView().performItemClick(null, choice, choice);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Idle.settle();
        // A widget host keeps the widget only if the configure activity returns RESULT_OK with the
        // same widget id.
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        assertEquals(id, shadowOf(config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        runServices();
        return id;
    }

    /** Runs each started service intent as the IntentService's worker thread would. */
    private void runServices() {
        // Drains the queue of started services. Each one must resolve in the manifest, and
        // onHandleIntent runs directly on the test thread. Services started during a run are
        // picked up on the next poll.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            assertNotNull("service in the manifest", app.getPackageManager().resolveService(i, 0));
            Robolectric.buildService(GaugeAppWidgetService.class, i).create().get().onHandleIntent(i);
        }
    }

    private Bitmap drawnGauge(int id) {
        ImageView image = widgets.getViewFor(id).findViewById(R.id.imgWidgetGauge);
        // Null when the image holds no bitmap, which assertNotNull then reports.
        return image.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image.getDrawable()).getBitmap() : null;
    }

    @Test
    public void configuredWidgetShowsTheChosenAddictionsGauge() throws Exception {
        int id = addWidget(1);
        assertEquals("Coffee", Prefs.getAddictionNameFor(app, id));
        assertEquals(coffee.toString(), Prefs.getAddictionId(app));
        Bitmap gauge = drawnGauge(id);
        assertNotNull(gauge);
        assertEquals(AppInfo.dpToPx(app, 250), gauge.getWidth());
        int drawn = 0;
        // Samples the middle row every 5 px and counts non-transparent pixels; a 250 px wide
        // bitmap gives 50 samples, of which more than 10 must be drawn.
        for (int x = 0; x < gauge.getWidth(); x += 5) if (gauge.getPixel(x, gauge.getHeight() / 2) != 0) drawn++;
        assertTrue("gauge drawn", drawn > 10);
    }

    @Test
    public void twoWidgetsEachKeepTheirOwnRefreshAlarm() throws Exception {
        int a = addWidget(0), b = addWidget(1);
        Set<Integer> alarmed = new HashSet<>();
        // Every scheduled alarm must target GaugeAppWidgetService. Set equality means the alarm
        // widget ids are exactly a and b; an alarm without the extra would add -1 and fail.
        for (ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            Intent i = shadowOf(alarm.operation).getSavedIntent();
            assertEquals(GaugeAppWidgetService.class.getName(), i.getComponent().getClassName());
            alarmed.add(i.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        }
        assertEquals(new HashSet<>(Arrays.asList(a, b)), alarmed);
    }

    @Test
    public void tapOpensMainActivityOnTheWidgetsAddiction() throws Exception {
        int a = addWidget(0);
        // Adding the Coffee widget second makes Coffee the current addiction, so the tap must
        // switch it back to Smoking.
        addWidget(1);
        assertEquals(coffee.toString(), Prefs.getAddictionId(app));
        widgets.getViewFor(a).findViewById(R.id.imgWidgetGauge).performClick();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // The server runs only while MainActivity is set up, and finally stops it even if setup
        // throws.
        StubServer server = StubServer.start();
        try {
            Robolectric.buildActivity(MainActivity.class, tap).setup();
        } finally {
            server.stop();
        }
        assertEquals(smoking.toString(), Prefs.getAddictionId(app));
    }
}
