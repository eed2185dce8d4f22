/*
 * Shows dialog 7 on the phone activity; it is posted from the final branch of onError.
 */
package com.norlarel.tabtalk;

final class ShowDialog7Runnable implements Runnable
{
	final LicenseStateHandler handler;
	ShowDialog7Runnable(LicenseStateHandler handler) { this.handler = handler; }
	public final void run() { this.handler.phone.showDialog(7); }
}
