/*
 * Forwards selections from the call-log popup menu to the host activity's onOptionsItemSelected
 * and returns its result, so popup items share the activity's menu handling.
 */
package com.norlarel.tabtalk;

import android.view.MenuItem;
import android.widget.PopupMenu;

final class CallLogMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    final CallLogFragment fragment;

    CallLogMenuItemClickListener(final CallLogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onMenuItemClick(final MenuItem menuItem) {
        return fragment.getActivity().onOptionsItemSelected(menuItem);
    }
}
