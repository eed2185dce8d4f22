/*
 * When run, sends message -1500 through the service's connectionHandler; ServiceHandler answers
 * -1500 with stopSelf.
 */
package com.norlarel.tabtalk;

final class DelayedStopRunnable
        implements Runnable {
    final BluetoothService service;

    DelayedStopRunnable(BluetoothService svc) {
        this.service = svc;
    }

    @Override
    public final void run() {
        this.service.connectionHandler.obtainMessage(-1500, 19, -8).sendToTarget();
    }
}
