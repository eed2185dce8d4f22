/*
 * After a keyguard exit request, calls PopupNotification.reenableKeyguard for its notification
 * whether or not the exit succeeded.
 */
package com.norlarel.tabtalk.ui;

import android.app.KeyguardManager;

final class KeyguardExitListener implements KeyguardManager.OnKeyguardExitResult {
	final PopupNotification notification;

	KeyguardExitListener(PopupNotification popupnotification) {
		notification = popupnotification;
	}

	public final void onKeyguardExitResult(boolean success) {
		PopupNotification.reenableKeyguard(notification);
	}
}
