/*
 * Handles UI-thread messages and turns them into SMSActivity calls. Every message first goes to
 * handleServiceMessage. A negative what with arg1 below 250 only shows dialog 7; other messages
 * are dispatched by what. Any negative what that gets past that first check also starts the
 * service with an IntentFactory intent for code 10.
 */
package com.norlarel.tabtalk;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.norlarel.tabtalk.util.AppVersion;
import com.norlarel.tabtalk.util.IntentFactory;

final class SmsMessageHandler extends Handler {
    final SMSActivity activity;

    SmsMessageHandler(SMSActivity sMSActivity) {
        this.activity = sMSActivity;
    }

    @Override
    public final void handleMessage(Message msg) {
        this.activity.handleServiceMessage(msg);
        if (msg.what < 0 && msg.arg1 < 250) {
            this.activity.showDialog(7);
            return;
        }
        switch (msg.what) {
            case -5500: {
                // Worked through for what -5500: 5500 % 500 = 0, 0 | 3 = 3, 3 * 3 + 1 = 10, so the
                // token index is arg1 + 10; this case is only reached with arg1 of 250 or more.
                String actionName = SMSActivity.buildToken(msg.arg1 + (msg.what * -1 % 500 | 3) * 3 + 1);
                Intent intent = new Intent(actionName);
                this.activity.sendBroadcast(intent);
                break;
            }
            case 1:
                this.activity.updateStatus(msg.arg1);
                this.activity.updateAddressText();
                // A status of 0 also resets the connection after the display is updated.
                if (msg.arg1 == 0) {
                    this.activity.onConnectionReset();
                }
                break;
            case 3:
            case 8:
                this.activity.onConnectionLost();
                break;
            case 11:
                // An arg2 of -1 stops the service side and shows dialog 21. The version check on
                // arg1 runs independently, so both dialogs can appear.
                if (msg.arg2 == -1) {
                    this.activity.sendStopCommand();
                    this.activity.showDialog(21);
                }
                if (!AppVersion.isCompatible(msg.arg1)) {
                    this.activity.showDialog(4);
                }
                break;
            case 30:
                this.activity.onStatusChanged(0, msg.arg2);
                break;
            case 31:
                this.activity.onConnectionReset();
                break;
            case 32:
                this.activity.onStatusChanged(msg.arg1, msg.arg2);
                break;
            case 33:
            case 34:
                break;
            case 38:
                this.activity.exitAndDisableRadios();
                break;
            case 39:
                this.activity.updateAddressText();
                break;
            // Unknown codes go to Handler's default handleMessage, which does nothing.
            default:
                super.handleMessage(msg);
                break;
        }
        // Only negative codes with arg1 of 250 or more reach this point, as smaller arg1 values
        // returned early.
        if (msg.what < 0) {
            this.activity.startService(IntentFactory.create(this.activity, 10));
        }
    }
}
