/*
 * Handles the service's messages on the given looper. Every message first goes to
 * BluetoothService.handleMessage, and then some codes get extra work here. Code -1500 stops the
 * service, 41 broadcasts an intent under a permission, 4 records a newly linked device and 3
 * reports a failed write. Other codes pass on to timeout, reconnect, state-change or toast
 * handling.
 */
package com.norlarel.tabtalk;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.norlarel.tabtalk.util.Preferences;

public final class ServiceHandler
        extends Handler {
    final BluetoothService service;

    public ServiceHandler(BluetoothService svc, Looper looper) {
        super(looper);
        this.service = svc;
    }

    @Override
    public final void handleMessage(Message msg) {
        // Runs for every message, before the code-specific handling below.
        this.service.handleMessage(msg);
        switch (msg.what) {
            case -1500:
                this.service.stopSelf();
                break;
            case 41:
                Intent intent = (Intent) msg.obj;
                // Only receivers that hold this permission get the broadcast.
                this.service.sendBroadcast(intent, "com.tabtalk.plugin.permission.BETA");
                break;
            // A device was linked: the app-enabled radio flags are cleared, the wake locks are
            // released, and the device name and address from the Bundle are recorded.
            case 4:
                BluetoothService.btEnabledByApp = false;
                BluetoothService.wifiEnabledByApp = false;

                this.service.setScreenWakeLock(false);
                this.service.setCpuWakeLock(false);
                this.service.onWakeStateChanged(true);

                Bundle b = (Bundle) msg.obj;
                String deviceName = b.getString("name");
                String deviceAddress = b.getString("address");
                // Missing values fall back to placeholder text. An address equal to "Address" is
                // also treated as not configured.
                String name1 = deviceName == null ? "Device name" : deviceName;
                String addr1 = (deviceAddress == null) || (deviceAddress.equals("Address")) ? "Not yet configured" : deviceAddress;
                // For Bluetooth (type 1), the name and address are saved to preferences. For any
                // other type, only the address goes to onDataReceived.
                if (this.service.connectionType == 1) {
                    SharedPreferences.Editor prefs = Preferences.getPreferences(this.service).edit();
                    prefs.putString(this.service.getString(R.string.PREFS_ADDRESSNAMEBT), name1);
                    prefs.putString(this.service.getString(R.string.PREFS_ADDRESSBT), addr1);
                    prefs.commit();
                } else {
                    this.service.onDataReceived(addr1);
                }
                this.service.showNotification(this.service.getState());
                this.service.sendMessageWithArgs(1, 3, 0, null);
                BluetoothService.onDeviceLinked();
                this.service.onConnectionStarted();
                break;
            case 3:
                // Example: if the write with id 7 fails, arg1 is 7 and arg2 is 0, so a toast shows
                // and markFailed(7) runs. Failures with id -1 and all successes are ignored.
                if ((msg.arg2 == 0) && (msg.arg1 != -1)) {
                    Toast.makeText(this.service, "Error: not linked with phone", Toast.LENGTH_SHORT).show();
                    this.service.appState.markFailed(msg.arg1);
                    this.service.sendMessage(msg.what);
                }
                break;
            case 42:
                int reason = msg.arg1;
                break;
            case 14:
                this.service.onDiscoveryTimeout();
                break;
            case 6:
                this.service.onConnectionTimeout();
                break;
            case 7:
                this.service.reconnect();
                break;
            case 1:
                this.service.onStateChange(msg.arg1);
                break;
            case 5:
                // The toast is posted to mainHandler so it is shown there rather than on this
                // handler's looper.
                this.service.mainHandler.post(new ToastRunnable(this.service, (String) msg.obj));
                break;
        }
    }
}
