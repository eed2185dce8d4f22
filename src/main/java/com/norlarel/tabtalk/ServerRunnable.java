/*
 * Copies the phone's connectionState into the shared SmileyParser.counter, then starts phone
 * registration; onError posts it for code -1.
 */
package com.norlarel.tabtalk;

final class ServerRunnable implements Runnable
{
	final LicenseStateHandler handler;
	ServerRunnable(LicenseStateHandler handler) { this.handler = handler; }
	public final void run() {
		com.norlarel.tabtalk.util.SmileyParser.counter = this.handler.phone.connectionState;
		this.handler.phone.startPhoneRegistration();
	}
}
