package com.bellaza.portal.viewpager;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.lang.reflect.Field;
import java.util.List;

/**
 * A {@link FragmentStatePagerAdapter} that returns a fragment corresponding to one
 * of the sections/tabs/pages.
 */
public final class SectionsPagerAdapter extends FragmentStatePagerAdapter {
	
	private List<Fragment> mFragments = null;

	private Activity mActivity = null;
	
	/**
	 * Constructor.
	 * 
	 * @param fm
	 *            The fragment manager.
	 * @param fragments
	 *            The fragment list.
	 * @param activity
	 *            Activity used to resolve the page titles.
	 */
	public SectionsPagerAdapter(final FragmentManager fm,
			final List<Fragment> fragments, final Activity activity) {
		super(fm);
		mFragments = fragments;
		mActivity = activity;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getCount() {
		return mFragments.size();
	}

	/**
	 * {@inheritDoc}
	 * Reads the string resource id from the fragment's public static
	 * NAME_STRING_RESOURCE field; falls back to the position.
	 */
	@Override
	public CharSequence getPageTitle(int position) {
		String title = "";
		try {
			// getField also finds public fields inherited from a superclass; f.get(null) only
			// works when the field is static.
			final Field f = mFragments.get(position).getClass()
					.getField("NAME_STRING_RESOURCE");
			final int i = ((Integer) f.get(null)).intValue();
			title = mActivity.getResources().getString(i);
		} catch (Exception e) {
			// Any failure, such as no such field, a non-Integer value or an unknown resource id,
			// lands here, so page 0 is titled "0".
			title = String.valueOf(position);
		}
		return title;
	}
}
