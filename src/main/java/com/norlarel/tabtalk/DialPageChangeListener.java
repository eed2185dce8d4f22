/*
 * Keeps DialActivity's tab toggles in step with the pager. Page 1 checks the history tab, and any
 * other page checks the first tab, which is the contacts tab in single-pane layouts and the dial
 * tab otherwise.
 */
package com.norlarel.tabtalk;

final class DialPageChangeListener extends android.support.v4.view.ViewPager.SimpleOnPageChangeListener {
    final DialActivity activity;

    DialPageChangeListener(final DialActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onPageSelected(int position) {
        super.onPageSelected(position);
        // In single-pane mode dialTab is never touched, and in the other layout contactsTab is
        // never touched, so each layout needs only its own two tabs.
        if (position == 1) {
            activity.historyTab.setChecked(true);
            if (activity.singlePane) {
                activity.contactsTab.setChecked(false);
            } else {
                activity.dialTab.setChecked(false);
            }
        } else {
            if (activity.singlePane) {
                activity.historyTab.setChecked(false);
                activity.contactsTab.setChecked(true);
            } else {
                activity.dialTab.setChecked(true);
                activity.historyTab.setChecked(false);
            }
        }
    }
}
