/*
 * Supplies the three pages of a setup pager. Pages 0 and 1 are text fragments built from their
 * position, and page 2 is a list fragment that is also stored in the activity's scanFragment field
 * so the activity can reach it later.
 */
package com.norlarel.tabtalk;

import android.support.v4.app.Fragment;

final class BtSetupPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
	final BluetoothActivity activity;

	public BtSetupPagerAdapter(BluetoothActivity a,
			android.support.v4.app.FragmentManager fm) {
		super(fm);
		this.activity = a;
	}

	@Override
	public final Fragment getItem(final int position) {
		Fragment result = null;
		switch (position) {
		case 0:
			result = BluetoothActivity.BtSetupPageTextFragment.newInstance(position);
			break;
		case 1:
			result = BluetoothActivity.BtSetupPageTextFragment.newInstance(position);
			break;
		case 2:
			result = new BluetoothActivity.BtSetupPageListFragment();
			// The pager framework calls getItem when it creates a page, so scanFragment stays
			// unset until page 2 has been requested.
			activity.scanFragment = (BluetoothActivity.BtSetupPageListFragment) result;
			break;
		}

		return result;
	}

	@Override
	public final int getCount() {
		// Must match the cases in getItem, which returns null for any position past 2.
		return 3;
	}
}
