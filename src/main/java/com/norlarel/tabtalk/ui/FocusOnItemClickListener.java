/*
 * After a list item is picked, moves focus to the message editor when exactly one recipient is
 * entered, unless the soft keyboard is in fullscreen mode.
 */
package com.norlarel.tabtalk.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

final class FocusOnItemClickListener implements AdapterView.OnItemClickListener {
   final FragmentCompose fragment;

   FocusOnItemClickListener(FragmentCompose compose) {
      this.fragment = compose;
   }

   public final void onItemClick(AdapterView parent, View view, int position, long id) {
      if(fragment.recipientsEditor.getRecipientCount() == 1) {
         InputMethodManager imm = (InputMethodManager)this.fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
         // A missing InputMethodManager counts as not fullscreen.
         if(imm == null || !imm.isFullscreenMode()) {
            fragment.messageEditor.requestFocus();
         }
      }

   }
}
