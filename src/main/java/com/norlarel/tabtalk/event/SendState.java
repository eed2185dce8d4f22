/*
 * Holds an integer send state and a URI, each read or written under the object's lock so that
 * threads see consistent values.
 */
package com.norlarel.tabtalk.event;

import android.net.Uri;

public final class SendState {

	private int state = 0;

	private Uri uri = null;

	public final synchronized int getState() {
		return this.state;
	}

	final synchronized void setState(final int state) {
		if (state < 0 && state > 2) {
			throw new IllegalArgumentException("Bad state: " + state);
		}

		this.state = state;
	}

	final synchronized void setUri(final Uri uri) {
		this.uri = uri;
	}
}
