/*
 * Worker that sends bytes for a BaseConnection. write takes a delay: send passes -1, and SendTask
 * passes the caller's delay.
 */
package com.norlarel.tabtalk;

public abstract class WriteThread extends ConnectionWorker {

    final BaseConnection connection;

    protected WriteThread(final BaseConnection connection) {
        super(connection);
        this.connection = connection;
    }

    public abstract void write(final byte[] buffer, final long delay);
}
