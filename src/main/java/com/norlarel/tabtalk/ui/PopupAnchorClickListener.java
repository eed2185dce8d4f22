/*
 * Click listener that builds a ConvoPopup from the stored anchor view and the message editor, then
 * shows it against the clicked view.
 */
package com.norlarel.tabtalk.ui;

import android.view.View;

import com.norlarel.tabtalk.widget.popup.ConvoPopup;

final class PopupAnchorClickListener implements View.OnClickListener {
   private final View anchor;
   final FragmentCompose fragment;

   PopupAnchorClickListener(FragmentCompose compose, View anchorView) {
      this.fragment = compose;
      this.anchor = anchorView;
   }

   public final void onClick(View view) {
      ConvoPopup.create(this.fragment.getActivity(), this.anchor, this.fragment.messageEditor).show(view);
   }
}
