/*
 * Manages one Bluetooth link over the inherited BaseConnection state and handler. An accept thread
 * listens, a connect thread dials a given address, and a ConnectedThread kept in writer carries
 * the link once a socket exists. Each entry point pauses and drops the threads it replaces before
 * starting the next one and setting the state, and the synchronized ones keep those swaps from
 * interleaving when threads call back. Status goes to the UI as handler messages.
 */
package com.norlarel.tabtalk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.norlarel.tabtalk.util.Preferences;

import java.util.Random;
import java.util.UUID;

public final class BluetoothConnection
        extends BaseConnection {
    static final UUID SPP_UUID = UUID.fromString("5E306D8F-C9EA-1EF1-7AF8-9A55587FB227");
    public static int connectionId;
    public static boolean restartPending;

    static {
        // nextInt(500) gives 0 to 499, so connectionId falls between 1 and 500, chosen once per
        // process.
        connectionId = new Random().nextInt(500) + 1;
        restartPending = false;
    }

    final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    protected AcceptThread acceptThread;
    protected ConnectThread connectThread;

    public BluetoothConnection(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    protected final void startWork() {
        if (connectThread != null) {
            connectThread.pause();
            connectThread = null;
        }
        if (acceptThread != null) {
            acceptThread.pause();
            acceptThread = null;
        }
        if (writer != null) {
            writer.pause();
            writer = null;
        }
    }

    /**
     * Called with a fresh socket. The other threads are stopped first so that only the new
     * ConnectedThread owns a socket. Then the state becomes 3, and the device's name and address
     * go to the handler in message 4 with arg1 3.
     */
    public final synchronized void onConnected(BluetoothSocket socket, BluetoothDevice device) {
        if (connectThread != null) {
            connectThread.pause();
            connectThread = null;
        }
        if (writer != null) {
            writer.pause();
            writer = null;
        }
        if (acceptThread != null) {
            acceptThread.pause();
            acceptThread = null;
        }
        writer = new ConnectedThread(this, socket);
        writer.start();
        setState(3, false);
        Bundle b = new Bundle();
        b.putString("name", device.getName());
        b.putString("address", device.getAddress());
        this.handler.obtainMessage(4, 3, 0, b).sendToTarget();
    }

    protected final synchronized void connectTo(String addr) {
        // A running connect attempt is dropped only in state 2; the accept thread is left running
        // while this address is dialled.
        if ((this.state == 2) && (this.connectThread != null)) {
            this.connectThread.pause();
            this.connectThread = null;
        }
        if (this.writer != null) {
            this.writer.pause();
            this.writer = null;
        }
        // Preferences.getInstance is called with the context ahead of the static
        // isBtFixPairDisabled read, and that flag is handed to the new thread.
        Preferences.getInstance(this.context);
        boolean insecureBt = Preferences.isBtFixPairDisabled();
        this.connectThread = new ConnectThread(this, addr, insecureBt);
        this.connectThread.start();
        setState(2, true);
    }

    protected final synchronized void restart() {
        if (this.connectThread != null) {
            this.connectThread.pause();
            this.connectThread = null;
        }
        if (this.writer != null) {
            this.writer.pause();
            this.writer = null;
        }
        if (this.acceptThread != null) {
            this.acceptThread.pause();
            this.acceptThread = null;
        }
        if (this.acceptThread == null) {
            Preferences.getInstance(this.context);
            boolean insecureBt = Preferences.isBtFixPairDisabled();
            this.acceptThread = new AcceptThread(this, insecureBt);
            this.acceptThread.start();
        }
        setState(1, true);
    }

    protected final void restartBluetooth() {
        super.notifyError();
        // restartPending keeps what disable() returned, which is false when the adapter did not
        // start turning off.
        restartPending = this.adapter.disable();
        this.handler.obtainMessage(5, "Restarting Bluetooth to workaround Android 4.2.2 bug...").sendToTarget();
    }
}
