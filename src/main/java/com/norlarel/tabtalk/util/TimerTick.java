/*
 * Clears the timer's scheduled flag so that scheduleTick posts the following tick.
 */
package com.norlarel.tabtalk.util;

final class TimerTick implements Runnable {
	final CallTimer timer;

	TimerTick(CallTimer timer) {
		this.timer = timer;
	}

	@Override
	public final void run() {
		timer.scheduled = false;
		timer.scheduleTick();
	}
}
