/*
 * Builds a cipher from the activity's static encoded key, its package name and the key passed in.
 * It wraps that cipher in policy preferences, creates the activity's phoneSync with them and the
 * given slot, then starts phone registration, all on this background thread.
 */
package com.norlarel.tabtalk;

import com.norlarel.tabtalk.util.PolicyPrefs;
import com.norlarel.tabtalk.util.StringCipher;

final class ActivityInitThread extends Thread
{
	final SMSActivity activity;
	private final String serverKey;
	private final int slot;

	ActivityInitThread(SMSActivity activity, String key, int slotNum) {
		this.activity = activity;
		this.serverKey = key;
		this.slot = slotNum;
	}

	public final void run() {
		StringCipher encryptor1 = new StringCipher(SMSActivity.encodedKey, activity.getPackageName(), this.serverKey);
		PolicyPrefs policyPrefs = new PolicyPrefs(activity, encryptor1);
		((SMSActivity) activity).phoneSync = new PhoneSync(activity, policyPrefs, ConnectionManager2.getKeyString(), this.slot);
		// Registration starts only after phoneSync is assigned, so code reached from here on this
		// thread sees the new object.
		activity.startPhoneRegistration();
	}
}
