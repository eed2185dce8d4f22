/*
 * Registered by CallManager when it requests audio focus; every focus change it receives is
 * ignored.
 */
package com.norlarel.tabtalk.util;

import android.media.AudioManager;

final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
	final CallManager owner;
	AudioFocusListener(CallManager owner) {
		this.owner = owner;
	}

	@Override
	public final void onAudioFocusChange(int focusChange) {}

}
