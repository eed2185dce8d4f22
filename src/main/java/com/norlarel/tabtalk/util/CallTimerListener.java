/*
 * Receives the elapsed call time in whole seconds from CallTimer at each tick.
 */
package com.norlarel.tabtalk.util;

public interface CallTimerListener {
	public void onTick(long l);
}
