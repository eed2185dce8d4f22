/*
 * Runnable whose run method does nothing.
 */
package com.norlarel.tabtalk;

final class PhoneNoopRunnable implements Runnable
{
	final SMSActivityPhone phone;
	PhoneNoopRunnable(SMSActivityPhone phone) { this.phone = phone; }
	public final void run() { }
}
