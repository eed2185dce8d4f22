/*
 * Dialog list listener that appends the chosen item's text to the end of the conversation's
 * message editor and closes the dialog.
 */
package com.norlarel.tabtalk.ui;

import android.content.DialogInterface;
import android.widget.SimpleAdapter;

import java.util.HashMap;

final class InsertTextClickListener implements DialogInterface.OnClickListener {
   private final SimpleAdapter adapter;
   final FragmentConvo convo;

   InsertTextClickListener(FragmentConvo fragmentConvo, SimpleAdapter simpleAdapter) {
      this.convo = fragmentConvo;
      this.adapter = simpleAdapter;
   }

   public final void onClick(DialogInterface dialog, int which) {
      // Each adapter item must be a HashMap holding a String under the key "text".
      String text = (String)((HashMap)this.adapter.getItem(which)).get("text");
      this.convo.messageEditor.append(text);
      dialog.dismiss();
   }
}
