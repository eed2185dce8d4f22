/*
 * Dialog button that calls SMSActivityPhone.reload on the phone activity and does not cancel the
 * dialog itself.
 */
package com.norlarel.tabtalk;

import android.content.DialogInterface;

final class PhoneReloadClickListener implements DialogInterface.OnClickListener
{
	final SMSActivityPhone phone;
	PhoneReloadClickListener(SMSActivityPhone phone) { this.phone = phone; }
	public final void onClick(DialogInterface dialog, int which) { SMSActivityPhone.reload(this.phone); }
}
