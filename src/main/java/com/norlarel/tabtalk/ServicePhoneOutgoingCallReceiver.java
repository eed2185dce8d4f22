/*
 * Receives outgoing-call broadcasts and passes the dialed number to ServicePhone.sendOutgoingCall.
 */
package com.norlarel.tabtalk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

final class ServicePhoneOutgoingCallReceiver extends BroadcastReceiver {
	final ServicePhone phone;
	ServicePhoneOutgoingCallReceiver(ServicePhone phone) {
		this.phone = phone;
		
	}
	
	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if(action.equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
			// The ordered broadcast's result data comes first, since an earlier receiver may have
			// rewritten it. The intent extra is the fallback, and nothing is sent if both are
			// empty.
			String phoneNumber = getResultData();
			if (TextUtils.isEmpty(phoneNumber)) {
				phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
			}
			if (!TextUtils.isEmpty(phoneNumber)) {
				this.phone.sendOutgoingCall(phoneNumber);
			}
		}
	}
}
