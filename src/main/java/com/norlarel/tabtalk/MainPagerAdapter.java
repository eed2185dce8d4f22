/*
 * Two-page adapter for the main pager. Position 1 is always the call log, and position 0 is the
 * contact list or the dialpad depending on showContacts.
 */
package com.norlarel.tabtalk;

import android.support.v4.app.Fragment;

import com.norlarel.tabtalk.ui.ContactListFragment;

public final class MainPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

    boolean showContacts;

    public MainPagerAdapter(final android.support.v4.app.FragmentManager fragmentManager, final boolean showContacts) {
        super(fragmentManager);
        this.showContacts = showContacts;
    }

    @Override
    public final Fragment getItem(int position) {
        if (position == 1) {
            return CallLogFragment.newInstance();
        } else {
            return showContacts ? ContactListFragment.newInstance() : DialpadFragment.newInstance();
        }
    }

    @Override
    public final int getCount() {
        return 2;
    }

    /**
     * Page 0 gets id 2 for contacts and 0 for the dialpad. Changing showContacts therefore gives
     * that page a new id, and the pager creates a new fragment instead of reusing the cached one.
     */
    @Override
    public final long getItemId(int position) {
        return position == 1 ? 1 : (showContacts ? 2 : 0);
    }
}
