package com.bellaza.portal;

/**
 * One entry of the navigation menu. The position is the value handed to
 * MainActivity.onFragmentMenuItemSelected, not the row index.
 */
public final class MenuListItem {
	private final String mLabel;
	private final Integer mCount;
	private final int mPosition;

	/** The icon is not shown by the menu rows. */
	public MenuListItem(String label, Integer count, int icon, int position) {
		mLabel = label;
		mCount = count;
		mPosition = position;
	}

	public String getLabel() {
		return mLabel;
	}

	/** "" for an entry without a count. */
	public String getCountAsString() {
		return mCount == null ? "" : String.valueOf(mCount);
	}

	public int getPosition() {
		return mPosition;
	}
}
