package com.norlarel.tabtalk.ui;

import android.content.DialogInterface;

final class ChoiceClickListener implements DialogInterface.OnClickListener {
   private final boolean enabled;
   final FragmentCompose fragment;

   ChoiceClickListener(FragmentCompose compose) {
      this.fragment = compose;
      this.enabled = true;
   }

   /**
    * Item positions are shifted by 100 before onAttachOptionSelected, so item 0 arrives as 100 and item 2 as
    * 102.
    */
   public final void onClick(DialogInterface dialog, int which) {
      FragmentCompose fragment = this.fragment;
      boolean enabled = this.enabled;
      fragment.onAttachOptionSelected(which + 100);
      dialog.dismiss();
   }
}
