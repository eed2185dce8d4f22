/*
 * Answers each data change by making the conversation fragment refresh its conversation.
 */
package com.norlarel.tabtalk.ui;

final class ConvoUpdateCallback implements DataChangeListener {
		final FragmentConvo owner;

		ConvoUpdateCallback(final FragmentConvo owner) {
			this.owner = owner;
		}
		
		@Override
		public final void onDataChanged() {
			owner.refreshConvo();
		}
	}
