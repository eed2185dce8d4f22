/*
 * Callback through which InboxAdapter reports that its data set changed.
 */
package com.norlarel.tabtalk.ui;

public interface InboxChangeCallback {

	public void onInboxChanged();
}
