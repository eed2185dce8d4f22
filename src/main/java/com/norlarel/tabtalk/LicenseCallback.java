/*
 * Receives license check outcomes and forwards each one to SMSActivityPhone.handleLicenseResult,
 * adding a dialog for the two failure cases. Each callback returns early while the phone activity
 * is finishing, so no result or dialog reaches a closing activity.
 */
package com.norlarel.tabtalk;

final class LicenseCallback implements com.android.vending.licensing.LicenseCheckerCallback
{
	final SMSActivityPhone phone;
	LicenseCallback(SMSActivityPhone phone) { this.phone = phone; }

	public final void allow() {
		if (this.phone.isFinishing()) {
			return;
		}
		SMSActivityPhone.handleLicenseResult(phone, true, null);
	}

	public final void applicationError(com.android.vending.licensing.LicenseCheckerCallback.ApplicationErrorCode errorCode)
	{
		if (this.phone.isFinishing()) {
			return;
		}
		// The error code is formatted into the localized application_error text, which becomes the
		// result message.
		String str1 = String.format(phone.getString(R.string.application_error), new Object[] { errorCode });
		SMSActivityPhone.handleLicenseResult(phone, false, str1);
		this.phone.showDialog(1);
	}

	public final void dontAllow()
	{
		if (this.phone.isFinishing()) {
			return;
		}
		SMSActivityPhone.handleLicenseResult(phone, false, null);
		// A plain refusal passes a null message and shows dialog 0, while an application error
		// shows dialog 1.
		this.phone.showDialog(0);
	}
}
