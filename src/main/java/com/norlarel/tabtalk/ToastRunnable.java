/*
 * Shows a short toast with a fixed message, using the service as its Context. ServiceHandler posts
 * it to the main handler for message 5.
 */
package com.norlarel.tabtalk;

import android.widget.Toast;

public final class ToastRunnable
        implements Runnable {
    private final String message;
    final BluetoothService service;

    public ToastRunnable(BluetoothService svc, String text) {
        this.service = svc;
        this.message = text;
    }

    @Override
    public final void run() {
        Toast.makeText(this.service, this.message, Toast.LENGTH_SHORT).show();
    }
}
