package com.norlarel.tabtalk;

import android.view.View;

/**
 * Same action as PhoneRetryClickListener: reopens the connection menu.
 */
final class PhoneRetryClickListener2 implements View.OnClickListener
{
	final SMSActivityPhone phone;
	PhoneRetryClickListener2(SMSActivityPhone phone) { this.phone = phone; }
	public final void onClick(View view) { phone.showConnectionMenu(); }
}
