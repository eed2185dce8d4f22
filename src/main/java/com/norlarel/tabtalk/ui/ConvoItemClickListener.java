/*
 * Opens the links of a tapped conversation row.
 */
package com.norlarel.tabtalk.ui;

import android.view.View;
import android.widget.AdapterView;

final class ConvoItemClickListener implements AdapterView.OnItemClickListener {
		final FragmentConvo owner;

		ConvoItemClickListener(final FragmentConvo owner) {
			this.owner = owner;
		}
		
		@Override
		public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// A null row is ignored; any other row must be a MessageListItem, or the cast throws
			// ClassCastException.
			if (view == null) {
				return;
			}
			MessageListItem mli = (MessageListItem)view;
			mli.openLinks();
		}
	}
