/*
 * Tells CallActivity that a keyguard exit request has completed. onKeyguardExited runs whether or
 * not the exit succeeded.
 */
package com.norlarel.tabtalk;

import android.app.KeyguardManager;

final class KeyguardExitListener
        implements KeyguardManager.OnKeyguardExitResult {
    final CallActivity activity;

    KeyguardExitListener(CallActivity act) {
        this.activity = act;
    }

    @Override
    public final void onKeyguardExitResult(boolean success) {
        this.activity.onKeyguardExited();
    }
}
