/*
 * Runs a four-page first-run wizard in a ViewPager with a circle page indicator. The pages are
 * addiction, record, cloud and history, each a CallbackFragment inflated from a layout. The cloud
 * page fills in the account identifier each time its view is shown. Back is swallowed, so the
 * wizard closes by scrolling on past the last page: the page-change listener tracks the selected
 * page and finishes the activity on a scroll that starts while resting on page 3. Any addiction
 * dialog opened from the button is dismissed in onStop.
 */
package com.dalrolio.android.imquit.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.dalrolio.android.common.animation.transformer.ZoomOutPageTransformer;
import com.dalrolio.android.imquit.R;
import com.dalrolio.android.imquit.addiction.Prefs;
import com.dalrolio.android.imquit.dialog.AddictionListController;
import com.dalrolio.android.imquit.fragment.callback.CallbackFragment;
import com.dalrolio.android.imquit.fragment.callback.ViewShownListener;

public class SetupWizardActivity extends FragmentActivity {

	private AddictionListController addictionManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wizard_setup);

		ViewPager viewPager = (ViewPager) findViewById(R.id.viewPagerWizardSetup);
		viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
		// With four pages, a limit of 4 keeps every page attached once created, so swiping never
		// rebuilds a page.
		viewPager.setOffscreenPageLimit(4);
		viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {

			@Override
			public Fragment getItem(int i) {
				CallbackFragment f;

				// Positions 0 to 2 are matched explicitly. Every other position, in practice 3,
				// gets the history page.
				switch (i) {
					case 0:
						f = CallbackFragment
								.newInstance(R.layout.fragment_wizard_addiction);
						break;
					case 1:
						f = CallbackFragment.newInstance(R.layout.fragment_wizard_record);
						break;
					case 2:
						f = CallbackFragment.newInstance(R.layout.fragment_wizard_cloud);
						f.setShownListener(new ViewShownListener() {
							@Override
							public void onViewShown(View view) {
								final SetupWizardActivity activity = SetupWizardActivity.this;
								TextView txtIdentifier = (TextView) view.findViewById(R.id.txtIdentifier);

								// The no-identifier text is set first. It stays when the cloud
								// service is off or the identifier is empty, and is replaced only
								// when both checks pass.
								txtIdentifier.setText(R.string.wizardCloudNoIdentifier);

								if (Prefs.isCloudService(activity)) {
									String userIdentifier = Prefs.getAccountUserIdentifier(activity);
									if (!userIdentifier.isEmpty()) {
										txtIdentifier.setText(getString(R.string.wizardCloudWithIdentifier, userIdentifier));
									}
								}
							}
						});
						break;
					default:
						f = CallbackFragment
								.newInstance(R.layout.fragment_wizard_history);
				}
				return f;
			}

			@Override
			public int getCount() {
				// Must match the cases in getItem and the page index 3 that the listener treats as
				// last.
				return 4;
			}
		});

		com.viewpagerindicator.CirclePageIndicator pageIndicator = (com.viewpagerindicator.CirclePageIndicator) findViewById(R.id.pageIndicatorWizardSetup);
		pageIndicator.setViewPager(viewPager);
        pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // -1 until the first onPageSelected, so finishPending cannot be armed before a page
            // has been selected.
            private int selectedPage = -1;
            private boolean finishPending = false;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            	/* Finish the activity when user scrolls fully into last fragment */
                if (finishPending && position == 3) {
                    finishPending = false;
                    finish();
                }
            }

            @Override
            public void onPageSelected(int position) {
                selectedPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Each time scrolling settles, the flag is re-armed or cleared. For example,
                // settling on page 3 arms it, and a further drag past the end then reports
                // position 3 in onPageScrolled and finishes. Settling on page 2 clears it, and a
                // drag back from 3 reports position 2, so nothing happens.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    finishPending = selectedPage == 3;
                }
            }
        });
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Closes the addiction dialog most recently opened by onClickManageAddictions when the
		// activity stops. The null check covers the case where the button was never pressed.
		if (addictionManager != null)
			addictionManager.dismiss();
	}

	@Override
	public void onBackPressed() {
		// Prevent user from navigating back from this page
	}

	/**
	 * Each call creates a new controller and replaces the field, which is the one onStop
	 * dismisses.
	 */
	public void onClickManageAddictions(View v) {
		addictionManager = new AddictionListController(this);
		addictionManager.loadAddictions();
	}

}
