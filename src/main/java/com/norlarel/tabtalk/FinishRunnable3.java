/*
 * Finishes the phone activity through the countdown's handler; CountdownRunnable3 posts it 10
 * seconds ahead.
 */
package com.norlarel.tabtalk;

final class FinishRunnable3 implements Runnable
{
	final CountdownRunnable3 countdown;
	FinishRunnable3(CountdownRunnable3 countdown) { this.countdown = countdown; }
	public final void run() { this.countdown.handler.phone.finish(); }
}
