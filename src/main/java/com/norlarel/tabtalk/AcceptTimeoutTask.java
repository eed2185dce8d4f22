/*
 * Timer task that calls cancel() on its AcceptThread when the accept timeout scheduled in
 * AcceptThread.run() expires.
 */
package com.norlarel.tabtalk;

import java.util.TimerTask;

final class AcceptTimeoutTask
        extends TimerTask {
    final AcceptThread owner;

    AcceptTimeoutTask(AcceptThread thread) {
        this.owner = thread;
    }

    @Override
    public final void run() {
        this.owner.cancel();
    }
}
