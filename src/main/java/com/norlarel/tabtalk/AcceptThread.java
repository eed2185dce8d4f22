/*
 * Listens for an incoming RFCOMM connection on the SPP service record and hands each accepted
 * socket to BluetoothConnection while it is still connecting. The constructor opens the server
 * socket, run() loops on accept() until the manager reaches state 3 or accept fails, and work()
 * closes the server socket. An optional Timer schedules AcceptTimeoutTask after the manager's
 * timeoutMs, and run() cancels that timer when it ends.
 */
package com.norlarel.tabtalk;

import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Build;

import java.io.IOException;
import java.util.Timer;

public final class AcceptThread
        extends ConnectionWorker {
    /**
     * Runs AcceptTimeoutTask once, only when timeoutMs is not -1, and is cancelled at the end of
     * run().
     */
    Timer timer;
    final BluetoothConnection manager;
    private final boolean secure;
    private final BluetoothServerSocket serverSocket;

    public AcceptThread(BluetoothConnection man, boolean insecure) {
        super(man);
        this.manager = man;
        this.secure = insecure;
        // Stays null when listening throws. run() then reports an error and skips the accept loop.
        BluetoothServerSocket tmp = null;
        try {
            if (this.secure) {
                tmp = man.adapter.listenUsingRfcommWithServiceRecord("BluetoothHelper", BluetoothConnection.SPP_UUID);
            } else {
                tmp = man.adapter.listenUsingInsecureRfcommWithServiceRecord("BluetoothHelper", BluetoothConnection.SPP_UUID);
            }
        } catch (IOException localIOException) {
        }
        this.serverSocket = tmp;
        this.timer = new Timer();
    }

    @Override
    public final void work() {
        try {
            if (this.serverSocket != null) {
                this.serverSocket.close();
            }
        } catch (IOException localIOException) {
        }
    }

    @Override
    public final void run() {
        BluetoothSocket socket = null;
        setName("Connect PHONE");
        // A missing server socket is reported unless the worker is paused. When the Android
        // release is exactly "4.2.2", the adapter is restarted instead of reporting an error.
        if ((this.serverSocket == null) && (!this.paused)) {
            if ("4.2.2".equals(Build.VERSION.RELEASE)) {
                this.manager.restartBluetooth();
            } else {
                this.manager.notifyError();
            }
        }
        if (this.manager.timeoutMs != -1L) {
            this.timer.schedule(new AcceptTimeoutTask(this), this.manager.timeoutMs);
        }
        while ((this.manager.state != 3) && (this.serverSocket != null)) {
            try {
                // Blocks until a peer connects or until the server socket is closed or fails.
                socket = this.serverSocket.accept();
            } catch (IOException e) {
                if (!this.paused) {
                    this.manager.notifyError();
                }
                break;
            }
            if (socket == null) {
                continue;
            }
            // The state is read and acted on under the manager's lock, so another holder of that
            // lock cannot change it between the check and onConnected.
            synchronized (this.manager) {
                switch (this.manager.state) {
                    case 1:
                    case 2:
                        this.manager.onConnected(socket, socket.getRemoteDevice());
                        break;
                    // Connections that arrive while idle (0) or already connected (3) are closed
                    // and dropped, and the loop goes on.
                    case 0:
                    case 3:
                        try {
                            socket.close();
                        } catch (IOException ce) {
                        }
                    default:
                }
            }
        }
        // Stops a pending timeout task from firing after the loop has ended.
        this.timer.cancel();
    }
}
