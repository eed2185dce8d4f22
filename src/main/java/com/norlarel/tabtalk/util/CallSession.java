/*
 * Records one call's contact, start time, timed-segment start, duration and type, and writes them
 * to MessageDatabase as a call entry when reportDuration runs.
 */
package com.norlarel.tabtalk.util;

public final class CallSession {
	public Recipient connection;
	long startTime, segmentStart, duration;
	int type;
	
	CallSession(String number, int type) {
		connection = Recipient.get(number, true);
		startTime = System.currentTimeMillis();
		segmentStart = startTime;
		duration = 0;
		this.type = type;
	}

	final void reportDuration() {
		// a missed call (type 3) was never talked, whatever it rang
		duration = type == 3 ? 0 : System.currentTimeMillis() - segmentStart;
		MessageDatabase.getInstance().addCall(connection.getNumber(), type, startTime, duration);
	}
}
