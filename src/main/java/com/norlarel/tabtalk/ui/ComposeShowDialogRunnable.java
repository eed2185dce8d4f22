/*
 * Runnable that shows the FragmentCompose progress dialog when run, and does nothing while the
 * fragment has none.
 */
package com.norlarel.tabtalk.ui;

final class ComposeShowDialogRunnable implements Runnable {
   final FragmentCompose fragment;

   ComposeShowDialogRunnable(FragmentCompose compose) {
      this.fragment = compose;
   }

   public final void run() {
      if(this.fragment.progressDialog != null) {
         this.fragment.progressDialog.show();
      }

   }
}
