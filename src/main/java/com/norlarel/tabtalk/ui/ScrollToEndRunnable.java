/*
 * Scrolls the owner's list to its newest end: row 0 in reverse order, otherwise the last row.
 */
package com.norlarel.tabtalk.ui;

import android.widget.ListView;

import com.norlarel.tabtalk.util.Preferences;

final class ScrollToEndRunnable implements Runnable {
		final FragmentConvo owner;

		ScrollToEndRunnable(final FragmentConvo owner) {
			this.owner = owner;
		}
		
		@Override
		public final void run() {
			try {
				final ListView list = owner.getListView();
				// The return value is discarded; the call is made before reverseOrder is read.
				Preferences.getInstance(owner.getActivity());
				final int pos = Preferences.reverseOrder ? 0 : list.getCount() - 1;
				list.setSelection(pos);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}
