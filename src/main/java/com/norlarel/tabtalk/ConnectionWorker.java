/*
 * Thread base for connection workers with paused and active flags. pause and cancel set these
 * flags and then call the subclass's work hook. Both methods are synchronized on the worker, so
 * work runs under its lock. The connection served is fixed at construction.
 */
package com.norlarel.tabtalk;

public abstract class ConnectionWorker extends Thread {

    final BaseConnection connection;

    protected boolean paused = false;
    protected boolean active = true;

    protected ConnectionWorker(final BaseConnection connection) {
        this.connection = connection;
    }

    public abstract void work();

    // marks the worker paused and inactive, then lets the subclass act on it
    public synchronized void pause() {
        paused = true;
        active = false;
        work();
    }

    // marks the worker neither paused nor active, then lets the subclass act on it
    public synchronized void cancel() {
        paused = false;
        active = false;
        work();
    }
}
