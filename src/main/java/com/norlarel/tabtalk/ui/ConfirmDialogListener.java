/*
 * Dialog button listener that sends the FragmentCompose message and then dismisses the dialog; the
 * byte-taking constructor only delegates to the single-argument one.
 */
package com.norlarel.tabtalk.ui;

import android.content.DialogInterface;

final class ConfirmDialogListener implements DialogInterface.OnClickListener {
   final FragmentCompose convo;

   ConfirmDialogListener(FragmentCompose compose) {
      this.convo = compose;
   }

   ConfirmDialogListener(FragmentCompose compose, byte unused) {
      this(compose);
   }

   public final void onClick(DialogInterface dialogInterface, int which) {
      convo.sendMessage();
      dialogInterface.dismiss();
   }
}
