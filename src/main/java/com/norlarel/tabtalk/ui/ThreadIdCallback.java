/*
 * Callback that receives a conversation thread id.
 */
package com.norlarel.tabtalk.ui;

public interface ThreadIdCallback {

	public void onThreadId(long threadId);
}
