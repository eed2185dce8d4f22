/*
 * Connection-manager callbacks that turn numeric status and error codes into tasks posted on the
 * phone activity's message handler. Codes are compared with the phone's connectionState and the
 * shared SmileyParser.counter; a match sets auto-start, tries to connect, or schedules countdowns
 * and finishes. Some codes are passed between onStatus and onError, and both do nothing once the
 * activity is finishing.
 */
package com.norlarel.tabtalk;

import com.norlarel.tabtalk.util.SmileyParser;

final class LicenseStateHandler implements ConnectionManager
{
	final SMSActivityPhone phone;
	LicenseStateHandler(SMSActivityPhone phone) { this.phone = phone; }

	@Override
	public final void onStatus(int code) { if (this.phone.isFinishing()) {
		return;
	}
	// If connectionState is 0, both equality tests match a code of 0 and this first branch wins.
	if (code == this.phone.connectionState + this.phone.connectionState) {
		this.phone.messageHandler.post(new StateRunnable(this));
	} else if (code == this.phone.connectionState)
		phone.messageHandler.post(new SetReadyRunnable(this));
	else if (code / 2 == SmileyParser.counter) {
		// For any even code this gives 15200; for example, code 10 with counter 5 gives 76000 / 5
		// = 15200, so the finish comes 20266 ms later.
		int delay = code * 2 * 3800 / (code / 2);
		// Countdowns wait connectionState squared over 50, plus 1000 ms; for example, state 100
		// gives 1200 ms.
		this.phone.messageHandler.postDelayed(new CountdownRunnable(this), this.phone.connectionState * this.phone.connectionState / 50 + 1000);
		this.phone.messageHandler.postDelayed(new FinishActivityRunnable(this), delay * 8 / 6);
		this.phone.messageHandler.postDelayed(new CountdownRunnable2(this), this.phone.connectionState * this.phone.connectionState / 50 + 1000);
		this.phone.messageHandler.postDelayed(new FinishActivityRunnable2(this), 3000L);
	} else {
		// Codes 0 and -4 re-enter onStatus with the connection state, then still fall through and
		// post SetReadyRunnable2.
		if ((code + 4) * code == 0)
			onStatus(this.phone.connectionState);
		// For example, -150 gives -1140000 / -75 = 15200, so the finish follows after 20266 ms; a
		// status of -1 reaches here too, through onError(-20) and onStatus(-80800).
		if (code <= -150) {
			int delay = code * 2 * 3800 / (code / 2);
			this.phone.messageHandler.postDelayed(new CountdownRunnable3(this), this.phone.connectionState * this.phone.connectionState / 50 + 1000);
			this.phone.messageHandler.postDelayed(new FinishActivityRunnable3(this), delay * 8 / 6);
		} else if (code == -1)
			onError(code * 20);
		else this.phone.messageHandler.post(new SetReadyRunnable2(this));
	} }

	@Override
	public final void onError(int code)
	{
		if (this.phone.isFinishing()) {
			return;
		}
		// Codes 3 to 65534 first call onError(1), which posts dialog 7 and its own message and
		// retry tasks, then continue below to post the original code's tasks as well.
		if ((code < 65535) && (code > 2))
			onError(1);
		else if (code < 0) {
			int i = code * 1;
			if (i == -1) {
				this.phone.messageHandler.post(new ServerRunnable(this));
				return;
			}
			// Codes -2 to -40 go to onStatus as code times 4040; for example, -10 becomes -40400,
			// which onStatus checks against its own cases.
			if (code >= -40) {
				onStatus(i * 4040);
				return;
			}
		} else {
			this.phone.messageHandler.post(new ShowDialog7Runnable(this));
		}
		// Reached for 0 to 2, for 65535 and above, for codes below -40 and after the 3 to 65534
		// reroute; DelayedFinishRunnable then retries only for codes below -40.
		this.phone.messageHandler.post(new PostMessageRunnable(this, code));
		this.phone.messageHandler.post(new DelayedFinishRunnable(this, code));
	}
}
