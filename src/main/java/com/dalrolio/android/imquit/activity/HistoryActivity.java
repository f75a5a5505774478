/*
 * Shows history in two tabs, a list and a chart, above a PageSelector. Each tab is backed by a
 * fragment whose tag equals the tab tag. onCreate builds the tabs, restores the saved tab index
 * and starts an async load of the date range, which is handed to the page selector when it
 * arrives. Page callbacks from the selector are forwarded to the fragment behind the current tab.
 * The ready and menuPending flags hold back the options menu until onCreate has finished. A
 * preference listener reloads data when the addiction id changes.
 */
package com.dalrolio.android.imquit.activity;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.animation.AnimationUtils;
import android.widget.TabHost;

import com.dalrolio.android.common.container.StorageApplication;
import com.dalrolio.android.common.task.ResultCallback;
import com.dalrolio.android.imquit.R;
import com.dalrolio.android.imquit.model.DateRange;
import com.dalrolio.android.imquit.tasks.LoadStateTask;
import com.dalrolio.android.imquit.view.pageSelector.PageLifecycleListener;
import com.dalrolio.android.imquit.view.pageSelector.PageSelector;

public class HistoryActivity extends BaseActivity implements PageLifecycleListener {

	/**
	 * Bundle key under which the current tab index is saved and restored.
	 */
	private final String tabIndexKey = "currentTabIndex";

	private boolean ready = false;
    private boolean menuPending = false;

	private TabHost tabHost;
	private PageSelector pageSelector;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Reset before super.onCreate so that any menu request made during the base setup is
		// deferred rather than run before the tabs exist.
		ready = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);
		setPreferenceListener(new PreferenceListener());

		pageSelector = (PageSelector) findViewById(R.id.pageSelector);

		setupTabs();

		// The index relies on the tab order set in setupTabs: 0 is the list and 1 is the chart.
		if (savedInstanceState != null)
			tabHost.setCurrentTab(savedInstanceState.getInt(tabIndexKey));

		loadData();
        ready = true;
        if (menuPending) {
            menuPending = false;
            // Triggers a fresh onCreateOptionsMenu now that ready is true and the tabs exist.
            android.support.v4.app.ActivityCompat.invalidateOptionsMenu(this);
        }
    }

    private void loadData() {
        new LoadStateTask((StorageApplication) getApplication(), new ResultCallback<DateRange>() {
            @Override
            public void onResult(DateRange result) {
                // Runs only once the task delivers its result, so until then the selector keeps
                // whatever range it had before.
                pageSelector.setDateRange(result.getStart(), result.getEnd());
            }
        }).execute();
    }

    @Override
	protected void onStart() {
		super.onStart();
		pageSelector.startAnimation(AnimationUtils
				.makeInChildBottomAnimation(this));
	}

	@Override
	public void onPrevPage() {
		// The instanceof check also skips a null lookup, so if no fragment is found for the
		// current tag the call does nothing. The same pattern is used by the other page callbacks.
		Fragment current = currentFragment();
		if(current instanceof PageLifecycleListener)
			((PageLifecycleListener) current).onPrevPage();
	}

	@Override
	public void onNextPage() {
		Fragment current = currentFragment();
		if(current instanceof PageLifecycleListener)
			((PageLifecycleListener) current).onNextPage();
	}

	@Override
	public void onPageRefresh() {
		Fragment current = currentFragment();
		if(current instanceof PageLifecycleListener)
			((PageLifecycleListener) current).onPageRefresh();
	}

    @Override
    public void onFirstPage() {
        Fragment current = currentFragment();
        if (current instanceof PageLifecycleListener)
            ((PageLifecycleListener) current).onFirstPage();
    }

    @Override
    public void onLastPage() {
        Fragment current = currentFragment();
        if (current instanceof PageLifecycleListener)
            ((PageLifecycleListener) current).onLastPage();
    }

    public void onRefresh() {
        // The range load finishes asynchronously, so the fragment's onPageRefresh may run before the
        // new range is set.
        loadData();
        Fragment current = currentFragment();
        if (current instanceof PageLifecycleListener)
            ((PageLifecycleListener) current).onPageRefresh();
    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stored before super so the index is part of the state the framework saves.
		outState.putInt(tabIndexKey, tabHost.getCurrentTab());
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false shows no menu for now. onCreate sees menuPending and invalidates the
        // menu once setup is done.
        if (!ready) {
            menuPending = true;
            return false;
        }

		// Must run before inflating, so that only the fragment behind the visible tab adds its own
		// menu items.
		syncFragmentVisibility();
		getMenuInflater().inflate(R.menu.history, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.miChangeGroupBy:
                pageSelector.showGroupMenu();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
	}

	private void setupTabs() {
		tabHost = (TabHost) findViewById(R.id.tabhost);
		// setup() is required before adding tabs to a TabHost that is not hosted by a TabActivity.
		tabHost.setup();

		// Tab specs
		TabHost.TabSpec chartSpec = tabHost.newTabSpec("fragChart");
		chartSpec.setIndicator("", getResources().getDrawable(R.drawable.ic_chart));
		chartSpec.setContent(R.id.fragChart);

		TabHost.TabSpec listSpec = tabHost.newTabSpec("fragHistoryList");
		listSpec.setIndicator("", getResources()
				.getDrawable(R.drawable.ic_tab_historylist));
		listSpec.setContent(R.id.fragHistoryList);

		// Add tabs
		tabHost.addTab(listSpec);
		tabHost.addTab(chartSpec);

		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
                Fragment current;
                Fragment previous;

                // Any tab id other than the list tag is treated as the chart.
                if (tabId.equals("fragHistoryList")) {
                    current = getSupportFragmentManager().findFragmentByTag("fragHistoryList");
                    previous = getSupportFragmentManager().findFragmentByTag("fragChart");
                } else {
                    current = getSupportFragmentManager().findFragmentByTag("fragChart");
                    previous = getSupportFragmentManager().findFragmentByTag("fragHistoryList");
                }

                // The lifecycle is stepped by hand only when both fragments exist: the tab being
                // left gets onStop and the new one onStart. The menu is then rebuilt so that
                // syncFragmentVisibility can switch the menu owner.
                if (previous != null && current != null) {
                    previous.onStop();
                    current.onStart();
                    android.support.v4.app.ActivityCompat.invalidateOptionsMenu(HistoryActivity.this);
                }
			}

		});

	}

	private Fragment currentFragment() {
		// Returns null when no fragment carries the current tab's tag.
		return getSupportFragmentManager().findFragmentByTag(tabHost.getCurrentTabTag());
	}

	private void syncFragmentVisibility() {
		Fragment chart = getSupportFragmentManager().findFragmentByTag("fragChart");
		Fragment list = getSupportFragmentManager().findFragmentByTag("fragHistoryList");

		// If either fragment is missing, or the tag matches neither, the menu flags stay as they
		// were.
		if (chart != null && list != null) {
			String currentTag = tabHost.getCurrentTabTag();
			if ("fragChart".equals(currentTag)) {
				chart.setHasOptionsMenu(true);
				list.setHasOptionsMenu(false);
			} else if ("fragHistoryList".equals(currentTag)) {
				chart.setHasOptionsMenu(false);
				list.setHasOptionsMenu(true);
			}
		}
	}

    @Override
    public void onBackPressed() {
        // Back on the list tab leaves the activity with a slide animation. On the chart tab it
        // only switches to the list tab.
        if("fragHistoryList".equals(tabHost.getCurrentTabTag())) {
            super.onBackPressed();
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        } else
            tabHost.setCurrentTabByTag("fragHistoryList");
    }

    @Override
	protected void applyTheme() {
		super.applyTheme();

        Resources res = getResources();
        int uiWhite = res.getColor(R.color.Grey_P200);
        int uiBlack = res.getColor(R.color.Grey_P800);

        // theme comes from BaseActivity. "black" gives a dark bar with light text, and any other
        // value gives the reverse.
        switch (theme) {
            case "black":
                pageSelector.setBackgroundColor(uiBlack);
                pageSelector.setTextColor(uiWhite);
                break;
            default:
                pageSelector.setBackgroundColor(uiWhite);
                pageSelector.setTextColor(uiBlack);
        }
	}

	private class PreferenceListener implements
			SharedPreferences.OnSharedPreferenceChangeListener {

		@Override
		public void onSharedPreferenceChanged(SharedPreferences prefs,
				String key) {
			// Only the addictionId key is acted on. The current fragment gets onPageRefresh
			// through onRefresh and, if it is Refreshable, refresh() as well.
			if ("addictionId".equals(key)) {
				onRefresh();
                Fragment active = currentFragment();
                if (active instanceof Refreshable)
                    ((Refreshable) active).refresh();
			}
		}
	}
}
