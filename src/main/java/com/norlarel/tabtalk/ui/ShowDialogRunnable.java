/*
 * When run, shows the owner's progress dialog, doing nothing if none has been created.
 */
package com.norlarel.tabtalk.ui;

final class ShowDialogRunnable implements Runnable {
		final FragmentConvo owner;

		ShowDialogRunnable(final FragmentConvo owner) {
			this.owner = owner;
		}
		
		@Override
		public final void run() {
			if (owner.progressDialog != null) {
				owner.progressDialog.show();
			}
		}
	}
