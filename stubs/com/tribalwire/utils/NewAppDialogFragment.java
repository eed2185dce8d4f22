/*
 * Stand-in for the maker's billing helper library, which no registry serves.
 * The maker's dialog that announces its other app: a plain notice.
 */
package com.tribalwire.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class NewAppDialogFragment extends DialogFragment
{
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		return new AlertDialog.Builder(getActivity())
				.setMessage("No new app to announce.")
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
