/*
 * Runnable that finishes the CallActivity when run, for posting to a handler.
 */
package com.norlarel.tabtalk;

final class FinishActivityRunnable4
        implements Runnable {
    final CallActivity activity;

    FinishActivityRunnable4(CallActivity act) {
        this.activity = act;
    }

    @Override
    public final void run() {
        this.activity.finish();
    }
}
