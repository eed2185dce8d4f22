/*
 * Lets the message input ask whether MMS applies and request sending.
 */
package com.norlarel.tabtalk.ui;

public interface InputCallback {

	public abstract boolean isMms();

	public abstract void onSend();

}
