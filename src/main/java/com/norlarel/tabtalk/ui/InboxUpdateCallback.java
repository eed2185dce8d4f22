/*
 * Connects InboxAdapter's change notices to the inbox fragment, which reloads the inbox on each
 * one.
 */
package com.norlarel.tabtalk.ui;

final class InboxUpdateCallback implements InboxChangeCallback {
		final FragmentInbox owner;

		InboxUpdateCallback(final FragmentInbox owner) {
			this.owner = owner;
		}
		
		@Override
		public final void onInboxChanged() {
			owner.reloadInbox();
		}
	}
