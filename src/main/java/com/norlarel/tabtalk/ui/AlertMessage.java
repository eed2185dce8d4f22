/*
 * Dialog fragment that shows a title, a message and one neutral button, all given as string
 * resource ids. newInstance stores the ids in the argument bundle, and onCreateDialog reads them
 * back to build the AlertDialog. Because the ids live in the arguments, the dialog can be rebuilt
 * after the fragment is recreated.
 */
package com.norlarel.tabtalk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

public class AlertMessage extends DialogFragment {

	public static AlertMessage newInstance(int title, int msg, int okBtn) {
		AlertMessage frag = new AlertMessage();

		final Bundle bun = new Bundle();
		bun.putInt("title", title);
		bun.putInt("message", msg);
		bun.putInt("ok", okBtn);

		frag.setArguments(bun);

		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Bundle args = getArguments();
		assert args != null;

		final int title = args.getInt("title");
		final int msg = args.getInt("message");
		final int neutralButton = args.getInt("ok");

		final Activity activity = getActivity();
		assert activity != null;

		final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
		dialogBuilder.setTitle(title);
		dialogBuilder.setMessage(msg);
		// A null click listener means the button only dismisses the dialog.
		dialogBuilder.setNeutralButton(neutralButton, null);

		return dialogBuilder.create();
	}
}
