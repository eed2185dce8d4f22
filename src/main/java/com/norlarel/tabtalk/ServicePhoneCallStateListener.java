/*
 * Tracks the phone's call state and reports each real transition to the owning ServicePhone as a
 * numbered state code. The last seen state is kept, so repeats are ignored: ringing to off-hook
 * sends 2, idle to off-hook sends 5, ringing to idle sends 3 and off-hook to idle sends 4.
 */
package com.norlarel.tabtalk;

import android.media.AudioManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

final class ServicePhoneCallStateListener extends PhoneStateListener {
	final ServicePhone phone;
	private int state = TelephonyManager.CALL_STATE_IDLE;
	protected int mode = AudioManager.MODE_NORMAL;
	
	/**
	 * The starting state comes from the caller and also sets mode: off-hook gives MODE_IN_CALL,
	 * ringing gives MODE_RINGTONE, and anything else gives MODE_NORMAL.
	 */
	ServicePhoneCallStateListener(ServicePhone phone, int initialState) {
		this.phone = phone;
		this.state = initialState;
		if (this.state == TelephonyManager.CALL_STATE_OFFHOOK) {
			this.mode = AudioManager.MODE_IN_CALL;
		} else if (this.state == TelephonyManager.CALL_STATE_RINGING) {
			this.mode = AudioManager.MODE_RINGTONE;
		} else {
			this.mode = AudioManager.MODE_NORMAL;
		}
	}

	@Override
	public final void onCallStateChanged(final int newState, final String incomingNumber) {
		String logNumber = null;
		// Keeps only the last four digits behind a star, so 5551234567 becomes *4567; numbers of
		// four digits or fewer leave it null.
		if(!TextUtils.isEmpty(incomingNumber)&&incomingNumber.length()>4){
			 logNumber = "*"+incomingNumber.substring(incomingNumber.length()-4);
		}

		switch (newState) {
			case TelephonyManager.CALL_STATE_OFFHOOK:
				if (this.state == TelephonyManager.CALL_STATE_RINGING) {
					this.state = newState;
					if (phone.callStreamMuted) {
						phone.setCallMute(false);
					}
					phone.stateWithAfSend(2);
				} else if (this.state == TelephonyManager.CALL_STATE_IDLE) {
					// off hook straight from idle: an outgoing call
					this.state = newState;
					phone.stateWithAfSend(5);
				}
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				// A ring is reported only when coming from idle, so repeated RINGING callbacks
				// send one notice. An empty number or -1 becomes Unknown, -2 becomes Private and
				// -3 becomes Payphone.
				if (this.state == TelephonyManager.CALL_STATE_IDLE) {
					this.state = newState;
					if (incomingNumber == null || incomingNumber.length() == 0 || incomingNumber.equals("-1")) {
						phone.sendRinging("Unknown");
					} else if (incomingNumber.equals("-2")) {
						phone.sendRinging("Private");
					} else if (incomingNumber.equals("-3")) {
						phone.sendRinging("Payphone");
					} else {
						phone.sendRinging(incomingNumber);
					}
				}
				break;

			case TelephonyManager.CALL_STATE_IDLE:
				if (this.state == TelephonyManager.CALL_STATE_RINGING) {
					if (phone.callStreamMuted) {
						phone.setCallMute(false);
					}
					phone.stateWithAfSend(3);
				} else if (this.state == TelephonyManager.CALL_STATE_OFFHOOK) {
					phone.stateWithAfSend(4);
				}
				this.state = newState;
				break;
		}
	}
}
