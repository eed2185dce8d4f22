/*
 * Finishes the phone activity through the countdown's handler; CountdownRunnable posts it 10
 * seconds ahead.
 */
package com.norlarel.tabtalk;

final class FinishRunnable implements Runnable
{
	final CountdownRunnable countdown;
	FinishRunnable(CountdownRunnable countdown) { this.countdown = countdown; }
	public final void run() { this.countdown.handler.phone.finish(); }
}
