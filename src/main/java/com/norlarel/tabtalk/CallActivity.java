/*
 * Shows the current call from CallManager's session and sends the user's choices as start commands
 * to the service from IntentFactory.create(this, 1), binding to that service while visible. The
 * screen lives only as long as the session. It finishes at once when there is none or when started
 * with "disconnect", and it closes a second after a later "disconnect" intent. Window flags let it
 * appear over the lock screen.
 */
package com.norlarel.tabtalk;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlarel.tabtalk.util.CallManager;
import com.norlarel.tabtalk.util.IntentFactory;
import com.norlarel.tabtalk.util.Recipient;

/**
 * The tablet's in-call screen: who calls, and answer, silence and end, which the phone carries
 * out. It closes when the call ends ("disconnect").
 */
public class CallActivity extends Activity implements View.OnClickListener {
	ServiceTab service;
	boolean bound;
	private final CallServiceConnection connection = new CallServiceConnection(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		setContentView(R.layout.call);
		findViewById(R.id.call_answer).setOnClickListener(this);
		findViewById(R.id.call_silence).setOnClickListener(this);
		findViewById(R.id.call_end).setOnClickListener(this);
		CallManager calls = CallManager.getInstanceOrNull();
		// With no session, or when already told to disconnect, nothing is shown and onCreate stops
		// before reading the caller.
		if (calls == null || calls.session == null || "disconnect".equals(getIntent().getAction())) {
			finish();
			return;
		}
		Recipient caller = calls.session.connection;
		((TextView) findViewById(R.id.name)).setText(caller.getName());
		((TextView) findViewById(R.id.number)).setText(caller.getNumber());
		// Only a caller with a contact URI gets a photo; the id parsed from that URI is handed to
		// ContactPhotoTask along with the photo view.
		if (caller.hasUri()) {
			new ContactPhotoTask(this, (ImageView) findViewById(R.id.call_photo)).execute(ContentUris.parseId(caller.getUri()));
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if ("disconnect".equals(intent.getAction())) {
			// the end shows for a moment before the screen closes
			findViewById(R.id.call_end).postDelayed(new FinishActivityRunnable4(this), 1000L);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Flags 0 bind without creating the service, so the connection becomes active only while
		// the service runs.
		bindService(IntentFactory.create(this, 1), connection, 0);
	}

	@Override
	protected void onStop() {
		super.onStop();
		unbindService(connection);
		bound = false;
	}

	/** Answer 13, silence 11 and end 12 go to the phone through the tablet's service. */
	@Override
	public void onClick(View button) {
		int id = button.getId();
		// Any view other than answer or silence sends 12, end.
		int command = id == R.id.call_answer ? 13 : id == R.id.call_silence ? 11 : 12;
		startService(IntentFactory.create(this, 1).putExtra("onStartCmd", command));
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// answered over the lock screen, the user is asked to unlock to go on with the tablet
		KeyguardManager keyguard = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		// Gaining focus, or losing it while unlocked, asks for nothing; only a loss under the
		// keyguard requests an unlock through KeyguardExitListener.
		if (!hasFocus && keyguard.inKeyguardRestrictedInputMode()) {
			keyguard.exitKeyguardSecurely(new KeyguardExitListener(this));
		}
	}

	/** Unlocked: a call that has ended leaves nothing to show. */
	void onKeyguardExited() {
		CallManager calls = CallManager.getInstanceOrNull();
		if (calls == null || calls.session == null) {
			finish();
		}
	}
}
