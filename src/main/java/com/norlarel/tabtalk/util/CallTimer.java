/*
 * A Handler that posts TimerTick once per interval and, at each scheduleTick, updates the session
 * duration and passes it to the listener in whole seconds. The scheduled flag keeps one tick
 * pending at a time; TimerTick clears it before calling again, and stop removes the pending tick.
 */
package com.norlarel.tabtalk.util;

import android.os.Handler;
import android.os.SystemClock;

public final class CallTimer extends Handler {
	private CallTimerListener listener;
	private TimerTick tickRunnable;
	private long lastTick, interval;
	boolean scheduled;
	
	private CallSession session;
	
	public CallTimer(CallTimerListener listener) {
		this.listener = listener;
		tickRunnable = new TimerTick(this);
	}

	public final void rebase() {
		lastTick = SystemClock.uptimeMillis() - interval;
	}
	
	public final void setSession(CallSession session) {
		this.session = session;
		interval = 1000;
	}

	public final void scheduleTick() {
		if (!scheduled) {
			scheduled = true;
			long now = SystemClock.uptimeMillis();
			long nextTick = (lastTick + interval);
			// Moves the next tick past now on the lastTick grid, so ticks missed during a delay
			// are skipped rather than fired in a burst.
			while (now >= nextTick) {
				nextTick += interval;
			}
			postAtTime(tickRunnable, nextTick);
			lastTick = nextTick;
			
			if (session != null) {
				CallSession localSession = session;
				CallManager currentManager = CallManager.getInstanceOrNull();
				if (currentManager != null
						&& (currentManager.state == 2
						|| currentManager.state == 5)) {
					localSession.duration = System.currentTimeMillis() - localSession.segmentStart;
				}
				long duration = localSession.duration;
				
				if (listener != null) {
					listener.onTick(duration / 1000);
				}
			}
		}
	}

	public final void stop() {
		removeCallbacks(tickRunnable);
		scheduled = false;
	}
}
