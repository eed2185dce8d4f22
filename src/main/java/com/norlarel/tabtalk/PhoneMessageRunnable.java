/*
 * Sends a -5500 message with arguments 9 and -5 to the phone activity's message handler.
 */
package com.norlarel.tabtalk;

final class PhoneMessageRunnable implements Runnable
{
	final SMSActivityPhone phone;
	PhoneMessageRunnable(SMSActivityPhone phone) { this.phone = phone; }
	public final void run() { phone.messageHandler.obtainMessage(-5500, 9, -5).sendToTarget(); }
}
