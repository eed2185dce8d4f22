/*
 * One-shot thread behind BaseConnection.sendWithDelay. It passes its bytes and delay to the
 * connection's writer, read without the connection's lock. If no writer exists yet, it posts
 * message 3 with the delay, cast to int, in arg1.
 */
package com.norlarel.tabtalk;

final class SendTask extends Thread {

        final BaseConnection owner;
        private final byte[] data;
        private final long delayMs;

        public SendTask(final BaseConnection owner, final byte[] data, final long delay) {
            this.owner = owner;
            this.data = data;
            this.delayMs = delay;
        }

        @Override
    public final void run() {
        final WriteThread writeThread = owner.writer;

        if (writeThread != null) {
            writeThread.write(data, delayMs);
        } else {
            //write thread has not started yet
            owner.handler.obtainMessage(3, (int) delayMs, 0, null).sendToTarget();
        }
    }
}
