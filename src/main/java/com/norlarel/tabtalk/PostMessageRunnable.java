/*
 * Sends a 4040 message with the stored code as arg1 and 0 as arg2; LicenseStateHandler.onError
 * posts it with the code it received.
 */
package com.norlarel.tabtalk;

final class PostMessageRunnable implements Runnable
{
	final LicenseStateHandler handler;
	private final int code;

	PostMessageRunnable(LicenseStateHandler handler, int code)
	{
		this.handler = handler;
		this.code = code;
	}

	public final void run() {
		this.handler.phone.messageHandler.obtainMessage(4040, this.code, 0).sendToTarget();
	}
}
