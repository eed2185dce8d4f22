/*
 * Callback that receives either a chosen contact name or a chosen phone number.
 */
package com.norlarel.tabtalk.ui;

public interface ConvoSelectionListener {
   void onNameSelected(String name);

   void onNumberSelected(String number);
}
