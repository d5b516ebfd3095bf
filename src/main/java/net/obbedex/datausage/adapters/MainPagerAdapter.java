/*
 * Supplies a two-page pager: position 0 gets OverviewFragment.newInstance() and the overview
 * title, and any other position gets AppsFragment.newInstance() and the apps title. The held
 * Context is used only to resolve page titles from string resources.
 */
package net.obbedex.datausage.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import net.obbedex.datausage.R;
import net.obbedex.datausage.fragments.AppsFragment;
import net.obbedex.datausage.fragments.OverviewFragment;

public class MainPagerAdapter extends FragmentPagerAdapter {

	private final Context mContext;

	public MainPagerAdapter(final FragmentManager fm, final Context context) {

		super(fm);
		this.mContext = context;
	}

	@Override
	public Fragment getItem(final int position) {

		return position == 0 ? OverviewFragment.newInstance() : AppsFragment.newInstance();
	}

	@Override
	public int getCount() {

		// Must match the positions that getItem and getPageTitle tell apart; every position other
		// than 0 falls through to the apps page.
		return 2;
	}

	@Override
	public CharSequence getPageTitle(final int position) {

		return mContext.getString(position == 0 ? R.string.title_fragment_overview : R.string.title_fragment_apps);
	}
}
