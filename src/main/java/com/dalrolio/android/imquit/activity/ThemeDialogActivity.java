/*
 * Presents the two gauge themes, white and black, as swipeable pages. Each page shows a preview
 * drawable and carries its theme key. getItem and getPageTitle both map position 0 to white/Light
 * and any other position to black/Dark. selectCurrentTheme uses the same mapping to open on the
 * page of the theme stored in Prefs.
 */
package com.dalrolio.android.imquit.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.dalrolio.android.common.animation.transformer.ZoomOutPageTransformer;
import com.dalrolio.android.imquit.R;
import com.dalrolio.android.imquit.addiction.Prefs;
import com.dalrolio.android.imquit.fragment.theme.ThemeFragment;

public class ThemeDialogActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialog_theme);

		ViewPager viewPager = (ViewPager) findViewById(R.id.viewPagerDialogTheme);
		viewPager.setPageTransformer(true, new ZoomOutPageTransformer());

		viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {

			@Override
			public Fragment getItem(int i) {
				Fragment f;

				switch (i) {
					case 0:
						f = ThemeFragment.newInstance(R.drawable.gallery_white, "white");
						break;
					default:
						f = ThemeFragment.newInstance(R.drawable.gallery_black, "black");
						break;
				}

				return f;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				String title;

				switch (position) {
					case 0:
						title = "Light";
						break;
					default:
						title = "Dark";
				}

				return title;
			}

			@Override
			public int getCount() {
				return 2;
			}
		});

		selectCurrentTheme(viewPager);
	}

	private void selectCurrentTheme(ViewPager viewPager) {
		String currentTheme = Prefs
				.getGaugeTheme(getApplication());

		// Any stored value other than "white", including "black", opens page 1.
		switch (currentTheme) {
			case "white":
				viewPager.setCurrentItem(0);
				break;
			case "black":
			default:
				viewPager.setCurrentItem(1);
				break;
		}
	}
}
