/*
 * Retries the phone connection for codes below -40, and only while the phone's auto-start flag is
 * set; otherwise it does nothing.
 */
package com.norlarel.tabtalk;

final class DelayedFinishRunnable implements Runnable
{
	final LicenseStateHandler handler;
	private final int code;

	DelayedFinishRunnable(LicenseStateHandler handler, int code)
	{
		this.handler = handler;
		this.code = code;
	}

	public final void run()
	{
		// For example, -41 with phoneAutoStart true calls tryConnect, while -40 never does.
		if ((this.code < -40) && (this.handler.phone.phoneAutoStart))
			SMSActivityPhone.tryConnect(this.handler.phone);
	}
}
