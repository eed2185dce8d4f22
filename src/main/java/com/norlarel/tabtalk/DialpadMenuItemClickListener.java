/*
 * Forwards dialpad popup menu selections to the host activity's onOptionsItemSelected and returns
 * its result, so the popup reuses the activity's menu handling.
 */
package com.norlarel.tabtalk;

import android.view.MenuItem;
import android.widget.PopupMenu;

final class DialpadMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    final DialpadFragment fragment;

    DialpadMenuItemClickListener(final DialpadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onMenuItemClick(final MenuItem menuItem) {
        return fragment.getActivity().onOptionsItemSelected(menuItem);
    }
}
