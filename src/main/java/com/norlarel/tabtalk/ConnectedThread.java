/*
 * Runs an open Bluetooth link. The constructor opens the socket's streams, run() feeds the
 * buffered reader to SyncXmlCodec over and over until reading fails, and write() sends bytes and
 * reports the outcome to the service handler. Write results go out as message 3, with arg1 the
 * write id and arg2 1 for success or 0 for failure; ServiceHandler turns failures into a toast and
 * markFailed. work() closes the socket and every stream, which ends the read loop.
 */
package com.norlarel.tabtalk;

import android.bluetooth.BluetoothSocket;

import com.norlarel.tabtalk.util.SyncXmlCodec;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public final class ConnectedThread extends WriteThread {
    private final BluetoothSocket socket;
    private final InputStream inputStream;
    private final OutputStream outputStream;
    private final InputStreamReader reader;
    final BluetoothConnection service;
    /**
     * Serialises write() calls, so bytes from different threads do not interleave on the stream.
     */
    final Object writeLock = new Object();
    private final BufferedOutputStream bufferedOutput;
    private final BufferedReader bufferedReader;

    public ConnectedThread(BluetoothConnection s, BluetoothSocket skt) {
        super(s);
        this.service = s;
        this.socket = skt;
        OutputStream tmp_out = null;
        InputStream tmp_in = null;
        InputStreamReader r = null;
        try {
            tmp_in = skt.getInputStream();
            tmp_out = skt.getOutputStream();
            r = new InputStreamReader(tmp_in);
        } catch (IOException e) {
            if (!this.paused) {
                try {
                    this.socket.close();
                } catch (Exception ioe2) {
                }
                this.service.notifyDone();
            }
        }
        this.inputStream = tmp_in;
        this.outputStream = tmp_out;
        this.reader = r;
        this.bufferedOutput = new BufferedOutputStream(this.outputStream);
        // The reader buffers 10240 characters.
        this.bufferedReader = new BufferedReader(this.reader, 10240);
    }

    @Override
    public final void work() {
        try {
            if (this.socket != null) {
                this.socket.close();
            }
            if (this.bufferedReader != null) {
                this.bufferedReader.close();
            }
            if (this.bufferedOutput != null) {
                this.bufferedOutput.close();
            }
            if (this.outputStream != null) {
                this.outputStream.close();
            }
            if (this.inputStream != null) {
                this.inputStream.close();
            }
        } catch (IOException localIOException) {
        }
    }

    @Override
    public final void write(byte[] buffer, long id) {
        synchronized (this.writeLock) {
            try {
                if (this.outputStream != null) {
                    this.bufferedOutput.write(buffer);
                    this.bufferedOutput.flush();
                    // An id of -1 marks a write that needs no success report.
                    if (id != -1L) {
                        this.service.handler.obtainMessage(3, (int)id, 1, null).sendToTarget();
                    }
                } else {
                    // Example: a failed write with id 7 sends what 3, arg1 7, arg2 0. The long id
                    // is narrowed to int here.
                    this.service.handler.obtainMessage(3, (int)id, 0, null).sendToTarget();
                }
            } catch (IOException e) {
                this.service.handler.obtainMessage(3, (int)id, 0, null).sendToTarget();
                // An IO failure also cancels this worker after the failure is reported.
                cancel();
            }
        }
    }

    @Override
    public final void run() {
        if (this.inputStream != null) {
            SyncXmlCodec stream = new SyncXmlCodec(this.service.handler);
            // reads until the stream fails or is closed
            try {
                // processStream is called again and again on the same reader; only an exception
                // leaves this loop.
                while (true) {
                    stream.processStream(this.bufferedReader);
                }
            } catch (Exception e9) {
                // Ends the link only if no pause had already been requested, so notifyDone runs
                // once.
                if (!this.paused) {
                    pause();
                    this.service.notifyDone();
                }
            }
        }
    }
}
