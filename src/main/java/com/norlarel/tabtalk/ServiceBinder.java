/*
 * Binder handed to bound clients so they can reach the BluetoothService instance directly, as
 * CallServiceConnection does.
 */
package com.norlarel.tabtalk;

import android.os.Binder;

public final class ServiceBinder
        extends Binder {
    final BluetoothService service;

    public ServiceBinder(BluetoothService svc) {
        this.service = svc;
    }

    final BluetoothService getService() {
        return this.service;
    }
}
