/*
 * View click listener that calls showConnectionMenu on the phone activity, whichever view was
 * clicked.
 */
package com.norlarel.tabtalk;

import android.view.View;

/**
 * Reopens the connection menu.
 */
final class PhoneRetryClickListener implements View.OnClickListener
{
	final SMSActivityPhone phone;
	PhoneRetryClickListener(SMSActivityPhone phone) { this.phone = phone; }
	public final void onClick(View view) { phone.showConnectionMenu(); }
}
