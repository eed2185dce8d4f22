/*
 * Binds SMSActivity to its connection service. On connect it stores the service cast by device
 * type and marks the activity bound. It routes the service's UI messages to the activity's
 * handler, keeps the service in the foreground, and refreshes status and address from the service
 * state. It then runs work that was waiting for the binding; on disconnect it clears the
 * references.
 */
package com.norlarel.tabtalk;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class SmsServiceConnection implements ServiceConnection {
    final SMSActivity activity;

    SmsServiceConnection(SMSActivity sMSActivity) {
        this.activity = sMSActivity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder localBinder) {
        ServiceBinder binder = (ServiceBinder) localBinder;
        // Device type 2 expects a ServicePhone and any other value a ServiceTab, so the cast has
        // to match the service that was bound.
        if (this.activity.getDeviceType() == 2) {
            this.activity.bluetoothService = (ServicePhone) binder.getService();
        } else {
            this.activity.bluetoothService = (ServiceTab) binder.getService();
        }
        this.activity.serviceBound = true;
        // The handler is set before reading the state, so status messages from here on reach the
        // activity.
        this.activity.bluetoothService.setUiHandler(this.activity.messageHandler);
        this.activity.bluetoothService.setKeepForeground(true);
        this.activity.connectionStatus = this.activity.bluetoothService.getState();
        this.activity.updateStatus(this.activity.connectionStatus);
        this.activity.updateAddressText();
        // A pending launch is consumed once, and auto-connect runs only if the service reports
        // state 0.
        if (this.activity.launchPending) {
            this.activity.launchPending = false;
            if (this.activity.connectionStatus == 0) {
                this.activity.connectAuto();
            }
        }
        // phoneSync is run once and cleared, so a later reconnect does not run it again.
        if (this.activity.phoneSync != null) {
            this.activity.phoneSync.execute();
            this.activity.phoneSync = null;
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // Android calls this when the service's process is lost, not on unbind, so code using
        // bluetoothService must check serviceBound.
        this.activity.serviceBound = false;
        this.activity.bluetoothService = null;
    }
}
