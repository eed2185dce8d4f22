/*
 * Dialog button listener that returns focus to the FragmentCompose recipients editor and dismisses
 * the dialog; the byte constructor only delegates.
 */
package com.norlarel.tabtalk.ui;

import android.content.DialogInterface;

final class FocusDialogListener implements DialogInterface.OnClickListener {
   final FragmentCompose fragment;

   FocusDialogListener(FragmentCompose compose) {
      this.fragment = compose;
   }

   FocusDialogListener(FragmentCompose compose, byte unused) {
      this(compose);
   }

   public final void onClick(DialogInterface dialog, int which) {
      this.fragment.recipientsEditor.requestFocus();
      dialog.dismiss();
   }
}
