/*
 * On a click, builds a conversation popup from the owner's activity, the anchor view fixed at
 * construction and the owner's message editor.
 */
package com.norlarel.tabtalk.ui;

import android.view.View;

import com.norlarel.tabtalk.widget.popup.ConvoPopup;

final class ConvoAnchorClickListener implements View.OnClickListener {
		final FragmentConvo owner;
		
		private final View anchorView;

		ConvoAnchorClickListener(final FragmentConvo owner, final View anchorView) {
			this.owner = owner;
			
			this.anchorView = anchorView;
		}
		
		@Override
		public final void onClick(View v) {
			// The popup is built around anchorView but shown from the clicked view v, which may
			// differ.
			ConvoPopup.create(owner.getActivity(), anchorView, owner.messageEditor).show(v);
		}
	}
