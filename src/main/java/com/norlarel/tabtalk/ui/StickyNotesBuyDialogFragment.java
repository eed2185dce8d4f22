/*
 * Shows a yes/no dialog offering a purchase. The yes button gets a BuySubscriptionListener and the
 * no button a BuyCancelListener, each given this fragment. The ActivityCallbacks passed to the
 * constructor is kept in a package-visible field.
 */
package com.norlarel.tabtalk.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.norlarel.tabtalk.R;
import com.tribalwire.utils.ActivityCallbacks;

public class StickyNotesBuyDialogFragment extends DialogFragment {

	ActivityCallbacks purchaseHandler;

	public StickyNotesBuyDialogFragment(ActivityCallbacks purchaseHandler) {
		this.purchaseHandler = purchaseHandler;
	}

	@Override
	public Dialog onCreateDialog(Bundle dialogState) {
		// Java assertions are off unless enabled at runtime, so this check normally does not run.
		assert(getActivity() != null);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.business_extension_package_buy_message_label)
				.setPositiveButton(R.string.business_extension_package_buy_yes_label,
						new BuySubscriptionListener(this))
				.setNegativeButton(R.string.business_extension_package_buy_no_label, new BuyCancelListener(this))
				.setTitle(R.string.business_extension_package_buy_title_label);

		return builder.create();
	}
}
