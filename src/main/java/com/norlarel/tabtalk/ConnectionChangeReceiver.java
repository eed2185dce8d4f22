/*
 * Reacts to the app's own CON_CHANGE broadcast, whose "change" extra names a link event. It drives
 * BluetoothService: it connects when a radio comes up, reconnects when a link drops, or re-enables
 * Bluetooth after the restart workaround. A missing value (default 0) or an unknown value is
 * ignored.
 */
package com.norlarel.tabtalk;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ConnectionChangeReceiver
        extends BroadcastReceiver {
    final BluetoothService service;

    ConnectionChangeReceiver(BluetoothService svc) {
        this.service = svc;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if ("com.norlarel.tabtalk.CON_CHANGE".equals(intent.getAction())) {
            // Cases 3 and 1 connect only if the app itself turned on Bluetooth or Wi-Fi,
            // respectively. Otherwise, message 39 is sent to the service.
            switch (intent.getIntExtra("change", 0)) {
                case 3:
                    if (BluetoothService.btEnabledByApp) {
                        this.service.connect();
                    } else {
                        this.service.sendMessage(39);
                    }
                    break;
                case 1:
                    if (BluetoothService.wifiEnabledByApp) {
                        this.service.connect();
                    } else {
                        this.service.sendMessage(39);
                    }
                    break;
                case 4:
                    // Bluetooth was switched off on purpose by the 4.2.2 workaround; turn it back on
                    if (BluetoothConnection.restartPending) {
                        BluetoothConnection.restartPending = false;
                        // Stores whether enable() accepted the request, so that case 3 later knows
                        // the app turned Bluetooth on.
                        BluetoothService.btEnabledByApp = BluetoothAdapter.getDefaultAdapter().enable();
                    } else if ((this.service.btConnection != null) || (this.service.connectionType == 1)) {
                        this.service.reconnect();
                    }
                    break;
                case 2:
                    // Same rule for Wi-Fi, which is connection type 2.
                    if ((this.service.wifiConnection != null) || (this.service.connectionType == 2)) {
                        this.service.reconnect();
                    }
                    break;
            }
        }
    }
}
