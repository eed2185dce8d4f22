/*
 * Adds a FragmentCompose as the whole content on first creation.
 */
package com.norlarel.tabtalk;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.norlarel.tabtalk.ui.FragmentCompose;

/**
 * Hosts the compose screen. It takes plain, SEND and SENDTO intents, which FragmentCompose reads,
 * and returns RESULT_OK with the chosen numbers under "<package>.number".
 */
public class ComposeActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle state) {
		super.onCreate(state);
		// After recreation the fragment manager restores the fragment itself, so adding one again
		// would stack a second.
		if (state == null) {
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FragmentCompose()).commit();
		}
	}
}
