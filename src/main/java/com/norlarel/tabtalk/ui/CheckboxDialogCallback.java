/*
 * Callbacks a checkbox alert dialog fires when it is shown and when it is dismissed.
 */
package com.norlarel.tabtalk.ui;

public interface CheckboxDialogCallback {

	public abstract void onShow();

	public abstract void onDismissed();

}
