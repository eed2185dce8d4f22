/*
 * Finishes the phone activity through the countdown's handler; CountdownRunnable2 posts it 7
 * seconds ahead.
 */
package com.norlarel.tabtalk;

final class FinishRunnable2 implements Runnable
{
	final CountdownRunnable2 countdown;
	FinishRunnable2(CountdownRunnable2 countdown) { this.countdown = countdown; }
	public final void run() { this.countdown.handler.phone.finish(); }
}
