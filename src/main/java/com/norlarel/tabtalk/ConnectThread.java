/*
 * Makes an outgoing RFCOMM connection to the device at a given address. It retries until it
 * connects, is paused or uses up retryCount. run() creates the socket, stops discovery and loops
 * on connect() with 1.5 s pauses, then either reports an error or clears the service's
 * connectThread and passes the socket to onConnected. work() closes the socket, which makes a
 * blocking connect() fail.
 */
package com.norlarel.tabtalk;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;

public final class ConnectThread
        extends ConnectionWorker {
    final BluetoothConnection service;
    private final boolean secure;
    private final BluetoothDevice device;
    private BluetoothSocket socket;
    /**
     * Counts failed connects, but only while a timeout is configured.
     */
    private int attempts = 0;

    public ConnectThread(BluetoothConnection s, String addr, boolean insecure) {
        super(s);
        this.service = s;
        this.device = this.service.adapter.getRemoteDevice(addr);
        this.secure = insecure;
    }

    @Override
    public final void work() {
        try {
            if (this.socket != null) {
                this.socket.close();
            }
        } catch (IOException localIOException) {
        }
    }

    @Override
    public final void run() {
        BluetoothSocket tmp = null;
        boolean fd = false;
        setName("Connect TAB");
        try {
            if (this.secure) {
                tmp = this.device.createRfcommSocketToServiceRecord(BluetoothConnection.SPP_UUID);
            } else {
                tmp = this.device.createInsecureRfcommSocketToServiceRecord(BluetoothConnection.SPP_UUID);
            }
        } catch (IOException localIOException1) {
        }
        this.socket = tmp;
        // Discovery is cancelled before connecting because a running discovery slows connection
        // attempts.
        this.service.adapter.cancelDiscovery();
        // Example: with retryCount 3 and a timeout set, three failed attempts end the loop. With
        // timeoutMs -1, attempts stays 0 and retries go on until the worker is paused or connects.
        // A null socket skips the loop entirely.
        while ((this.attempts < this.service.retryCount) && (!this.paused) && (this.socket != null)) {
            try {
                this.socket.connect();
                fd = true;
            } catch (IOException e) {
                Log.d("TabletTalk", "BT connect failed", e);
                // failed attempts only count when a timeout is configured
                if (this.service.timeoutMs != -1L) {
                    this.attempts += 1;
                }
                try {
                    sleep(1500L);
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                }
                continue;
            }
            break;
        }
        // On failure the socket is closed, and an error is reported unless the worker was paused.
        if (!fd) {
            if (this.socket != null) {
                try {
                    this.socket.close();
                } catch (IOException localIOException6) {
                }
            }
            if (!this.paused) {
                this.service.notifyError();
            }
        }
        // Cleared under the service's lock and before onConnected, so the service no longer refers
        // to this finished worker.
        synchronized (this.service) {
            this.service.connectThread = null;
        }
        if ((this.socket != null) && (fd)) {
            this.service.onConnected(this.socket, this.device);
        }
    }
}
