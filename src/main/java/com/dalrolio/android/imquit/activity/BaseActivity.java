/*
 * Shared activity base that wires crash reporting, theming, a toolbar spinner of addictions and a
 * common options menu. onCreate tags crash reports with the account identifier. onResume reapplies
 * the gauge theme when the stored value has changed. onStart installs the toolbar, reloads the
 * addiction list into the spinner and registers the preference forwarder, which onStop
 * unregisters. Choosing a spinner row syncs that addiction and restyles the row, so applyTheme and
 * styleCategoryRow both read the theme field; subclasses wanting preference changes call
 * setPreferenceListener before onStart.
 */
package com.dalrolio.android.imquit.activity;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.dalrolio.android.common.container.StorageApplication;
import com.dalrolio.android.common.net.EmailIntents;
import com.dalrolio.android.common.task.ResultCallback;
import com.dalrolio.android.common.view.list.ItemAdapter;
import com.dalrolio.android.common.view.list.ListItem;
import com.dalrolio.android.imquit.R;
import com.dalrolio.android.imquit.addiction.AddictionSync;
import com.dalrolio.android.imquit.addiction.Prefs;
import com.dalrolio.android.imquit.task.LoadRecordListTask;
import com.dalrolio.android.imquit.dialog.DialogUtils;
import com.dalrolio.android.imquit.fragment.dialog.AboutDialogFragment;
import com.dalrolio.android.imquit.fragment.dialog.HelpDialogFragment;
import com.dalrolio.android.imquit.model.Addiction;

import java.util.ArrayList;
import java.util.List;

import io.fabric.sdk.android.Fabric;

/**
 * Provides basic functionality common to multiple activities.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Application cast to StorageApplication in onCreate; it is null until then, so it cannot be
     * used from field initializers.
     */
    protected StorageApplication app;

    /**
     * Subclass callback that receives every change the forwarder sees; it is set only through
     * setPreferenceListener.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;
    /**
     * The same instance must be passed to register in onStart and unregister in onStop, so it is
     * kept here; it stays null, and nothing is registered, unless setPreferenceListener ran.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceForwarder;
    /**
     * Last theme applied; it is null until the first onResume, which therefore always runs
     * applyTheme once.
     */
    protected String theme;

    /**
     * Must run before onStart for the forwarder to be registered during that start.
     */
    protected void setPreferenceListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        this.preferenceListener = listener;
        preferenceForwarder = new PreferenceForwarder();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reporting starts first so that failures in the rest of creation are reported too.
        Fabric.with(this, new Crashlytics());

        app = (StorageApplication)getApplication();
        // An empty identifier is reported as "NA", and users without the cloud service get a "
        // (Cloud Disabled)" suffix; for example, an empty identifier with cloud off gives "NA
        // (Cloud Disabled)".
        String userIdentifier = Prefs.getAccountUserIdentifier(app);
        if (TextUtils.isEmpty(userIdentifier)) {
            userIdentifier = "NA";
        }
        if (!Prefs.isCloudService(app)) {
            userIdentifier = userIdentifier + " (Cloud Disabled)";
        }
        Crashlytics.setUserIdentifier(userIdentifier);
    }

    @Override
    protected void onResume() {
        super.onResume();

        String newTheme = Prefs.getGaugeTheme(app);
        // Comparing with the stored value skips restyling when nothing changed; a null stored
        // theme never matches, so the first resume always applies the theme.
        if (!newTheme.equals(theme)) {
            theme = newTheme;
            applyTheme();
        }
    }

    /**
     * Any theme value other than "black" gets the white style. A layout lacking layoutMain or
     * toolbar yields null here, and that view is simply left untouched.
     */
    protected void applyTheme() {
        Resources res = getResources();
        int grey200 = res.getColor(R.color.Grey_P200);
        int grey800 = res.getColor(R.color.Grey_P800);

        View layoutMain = findViewById(R.id.layoutMain);
        View toolbar = findViewById(R.id.toolbar);

        switch (theme) {
            case "black":
                if (layoutMain != null)
                    layoutMain.setBackgroundResource(R.drawable.bg_main_activity_black);
                if (toolbar != null)
                    toolbar.setBackgroundColor(grey800);
                break;
            default:
                if (layoutMain != null)
                    layoutMain.setBackgroundResource(R.drawable.bg_main_activity_white);
                if (toolbar != null)
                    toolbar.setBackgroundColor(grey200);
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, so the spinner is rebuilt from freshly loaded records each time the
        // activity comes back to the foreground.
        loadCategories();

        if (preferenceForwarder != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            prefs.registerOnSharedPreferenceChangeListener(preferenceForwarder);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (preferenceForwarder != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            prefs.unregisterOnSharedPreferenceChangeListener(preferenceForwarder);
        }
    }

    private void loadCategories() {
        // Installs the layout's toolbar as the action bar only once; without a toolbar the method
        // returns before loading anything, leaving the spinner unfilled.
        if (getSupportActionBar() == null) {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            if (toolbar == null) {
                return;
            }
            setSupportActionBar(toolbar);
            android.support.v7.app.ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        final StorageApplication app = (StorageApplication) getApplication();

        // Loads the addictions in the background; the callback fills the spinner in list order, so
        // a spinner position indexes the same list.
        new LoadRecordListTask(app, new ResultCallback<List<Addiction>>() {
            @Override
            public void onResult(final List<Addiction> list) {
                // Stored addiction id, boxed so it can be compared with each record id through
                // equals.
                Integer selectedId = Integer.valueOf(Prefs.getAddictionId(app));

                List<ListItem> items = new ArrayList<ListItem>(list.size());
                // Stays -1 when no record's id matches the stored id.
                int selectedIndex = -1;

                for (int i = 0; i < list.size(); ++i) {
                    Addiction cat = list.get(i);
                    items.add(new ListItem(cat.getName(), null, null));
                    if (selectedId.equals(cat.getId())) {
                        selectedIndex = i;
                    }
                }

                Spinner spinner = (Spinner) findViewById(R.id.spinner);
                ItemAdapter adapter = new ItemAdapter(BaseActivity.this, items, R.layout.row_category,
                        R.id.imgRowCategoryIcon, R.id.txtRowCategoryTitle, R.id.txtRowCategoryDescription);

                spinner.setAdapter(adapter);
                // The listener is attached before setSelection, so the initial selection also
                // passes through it: the chosen addiction is synced and its row restyled.
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        Addiction selectedCat = list.get(position);
                        AddictionSync.syncRecord(app, selectedCat);
                        styleCategoryRow(view);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

                spinner.setSelection(selectedIndex);
            }
        }).execute(false);
    }

    /**
     * The black theme gets light grey title text and any other theme dark grey, contrasting with
     * the backgrounds chosen in applyTheme. A null row, which selection callbacks can pass, is
     * ignored.
     */
    protected void styleCategoryRow(View row) {
        if (row != null) {
            Resources res = getResources();
            int grey200 = res.getColor(R.color.Grey_P200);
            int grey800 = res.getColor(R.color.Grey_P800);

            switch (theme) {
                case "black":
                    ((TextView) row.findViewById(R.id.txtRowCategoryTitle)).setTextColor(grey200);
                    break;
                default:
                    ((TextView) row.findViewById(R.id.txtRowCategoryTitle)).setTextColor(grey800);
                    break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for the three handled items to consume the click; other items go to the
        // superclass.
        switch (item.getItemId()) {

            case R.id.miShareQuitProcess:
                // Sharing needs the cloud service; otherwise a dialog offers to enable it, and
                // clicking it shares afterwards.
                if (Prefs.isCloudService(this)) {
                    shareIdentifier();
                } else {
                    DialogUtils.showEnableCloudDialog(this, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            shareIdentifier();
                        }
                    });
                }
                return true;

            case R.id.miHelp:
                HelpDialogFragment helpFragment = new HelpDialogFragment();
                helpFragment.show(getSupportFragmentManager());
                return true;

            case R.id.miAbout:
                AboutDialogFragment aboutFragment = new AboutDialogFragment();
                aboutFragment.show(getSupportFragmentManager());
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Without an account identifier only an explanatory message is shown. Otherwise the identifier
     * is appended as the query value of the dashboard link, which goes into the share text sent
     * through an email composer.
     */
    private void shareIdentifier() {
        String identifier = Prefs.getAccountUserIdentifier(this);
        if (TextUtils.isEmpty(identifier)) {
            DialogUtils.showMessage(this, R.string.diagTitleUserIdentifierIncorrect, R.string.diagContentNoIdentifier);
        } else {
            String link = "https://www.app-server.example:9648/imquit/dashboard/view?userIdentifier=" + identifier;
            String shareBody =  getString(R.string.shareIdentifierMessage, link);
            String subject = getString(R.string.shareIdentifierSubject);
            String title = getString(R.string.shareIdentifierWindowTitle);
            EmailIntents.composeEmail(this, subject, shareBody, title);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the shared menu only when its items aren't already present, so a second call on
        // the same menu doesn't duplicate them.
        if (menu.findItem(R.id.miAbout) == null) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.all, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Delegates to the subclass listener; a forwarder is created only together with that listener,
     * so the listener is set whenever this runs.
     */
    private class PreferenceForwarder implements SharedPreferences.OnSharedPreferenceChangeListener {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            preferenceListener.onSharedPreferenceChanged(sharedPreferences, key);
        }
    }
}
