/*
 * Applies a license result on the phone activity. A refusal marks the service unbound, finishes
 * the activity and opens About with the outcome. An approval clears the first-run flag, hides the
 * progress spinner and starts the Bluetooth connection.
 */
package com.norlarel.tabtalk;

import android.content.Intent;

import com.norlarel.tabtalk.util.Preferences;

final class LicenseResultRunnable implements Runnable
{
	final SMSActivityPhone phone;
	private final boolean licensed;
	private final String resultMessage;

	LicenseResultRunnable(SMSActivityPhone phone, boolean licensed, String resultMessage)
	{
		this.phone = phone;
		this.licensed = licensed;
		this.resultMessage = resultMessage;
	}

	public final void run()
	{
		if (!this.licensed) {
			// Only a refusal that carries a message, as an application error does, is recorded in
			// preferences; a plain refusal arrives with null.
			if (this.resultMessage != null) {
				Preferences.getPreferences(phone).edit().putString("ifLoad","notL").commit();
			}
			phone.serviceBound = false;
			Intent intent = new Intent(this.phone, About.class);
			intent.putExtra("lvl", false);
			intent.putExtra("lvlResult", this.resultMessage);
			// finish is called before startActivity, and About receives lvl false along with the
			// message, which may be null.
			this.phone.finish();
			this.phone.startActivity(intent);
		} else {
			Preferences.getPreferences(phone).edit().putBoolean("firstTime",false).commit();
			this.phone.setProgressBarIndeterminateVisibility(false);
			this.phone.serviceBound = true;
			this.phone.startBluetoothConnection();
		}
	}
}
