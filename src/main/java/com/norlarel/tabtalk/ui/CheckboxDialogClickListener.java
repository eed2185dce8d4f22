/*
 * On a dialog button click, saves the checkbox state through the owning fragment, then calls the
 * fragment's listener.
 */
package com.norlarel.tabtalk.ui;

import android.content.DialogInterface;
import android.widget.CheckBox;

final class CheckboxDialogClickListener implements DialogInterface.OnClickListener {
		final CheckboxAlertDialogFragment owner;

		private final CheckBox checkBox;

		CheckboxDialogClickListener(final CheckboxAlertDialogFragment owner, final CheckBox checkBox) {
			this.owner = owner;

			this.checkBox = checkBox;
		}

		@Override
		public final void onClick(DialogInterface dialog, int which) {
			// The state is saved for whatever button was clicked, since `which` is ignored.
			CheckboxAlertDialogFragment.savePreference(owner, this.checkBox.isChecked());
			// With no listener set, only the preference is saved.
			if (owner.listener != null) {
				owner.listener.onShow();
			}
		}
	}
