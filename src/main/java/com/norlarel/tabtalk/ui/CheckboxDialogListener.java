/*
 * Button handler for a checkbox alert dialog: it stores whether the box is ticked through the
 * fragment, tells the fragment's listener the dialog was dismissed if one is set, then cancels the
 * dialog.
 */
package com.norlarel.tabtalk.ui;

import android.content.DialogInterface;
import android.widget.CheckBox;

final class CheckboxDialogListener implements android.content.DialogInterface.OnClickListener{
	
	private final CheckBox checkBox;
	final CheckboxAlertDialogFragment fragment;

    CheckboxDialogListener(CheckboxAlertDialogFragment checkboxalertdialogfragment, CheckBox checkbox)
    {
        fragment = checkboxalertdialogfragment;
        checkBox = checkbox;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
    	CheckboxAlertDialogFragment.savePreference(fragment, checkBox.isChecked());
        if(fragment.listener != null)
            fragment.listener.onDismissed();
        fragment.getDialog().cancel();
    }
}
