/*
 * Tracks a single call through numbered states 0 to 6 and ties each state change to notifications,
 * a per-second call timer and audio focus. Callers use placeCall, startOutgoingCall or
 * startIncomingCall, which ask transitionTo for states 1, 6 or 5; transitionTo refuses a move when
 * the current state is not one allowed for the target. Entering 2 or 5 starts the timer, whose
 * ticks come back through onTick to refresh an ongoing notification. Entering 3 or 4 stops the
 * timer, logs the session through CallSession.reportDuration and resets to 0. disconnect sets a
 * flag that makes the next refused transition log the session and reset.
 */
package com.norlarel.tabtalk.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.text.format.DateUtils;

import com.norlarel.tabtalk.CallActivity;
import com.norlarel.tabtalk.DialActivity;
import com.norlarel.tabtalk.R;

public final class CallManager implements CallTimerListener {
	/**
	 * Created lazily by getInstance; getInstanceOrNull lets CallTimer read the state without
	 * creating an instance.
	 */
	private static CallManager instance = null;

	private Context context;
	
	/**
	 * 2 and 5 are the states the timer runs in; state returns to 0 only through reset.
	 */
	public int state = 0;
	public CallSession session;
	
	private CallTimer timer;
	
	private AudioManager audioManager;
	private AudioManager.OnAudioFocusChangeListener focusListener;
	
	private boolean muted = false;
	
	private CallManager(Context context) {
		this.context = context;
		timer = new CallTimer(this);
	}
	
	/**
	 * The first call fixes the application context of the singleton, and the contexts passed to
	 * later calls are ignored.
	 */
	public static CallManager getInstance(Context context) {
		if (instance == null) {
			context = context.getApplicationContext();
			instance = new CallManager(context);
		}
		return instance;
	}
	
	public static CallManager getInstanceOrNull() {
		return instance;
	}
	
	/**
	 * Does nothing when no instance exists. In states 2, 5 and 6 it also brings CallActivity
	 * forward with the "disconnect" action; in other states only the flag is set, and the next
	 * transitionTo call to 0, or to a target the current state may not reach, acts on it.
	 */
	public static void disconnect() {
		if (instance != null) {
			instance.disconnectRequested = true;
			if (instance.state == 2
					|| instance.state == 5
					|| instance.state == 6) {
				Intent intent = new Intent(instance.context, CallActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setAction("disconnect");
				instance.context.startActivity(intent);
			}
		}
	}
	
	private void cancelNotification() {
		NotificationManager notifMan = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notifMan.cancel(NOTIF_CALL);
	}

	@Override
	public final void onTick(long duration) {
		// Called by CallTimer with whole seconds. A tick that arrives after the timer was switched
		// off, outside states 2 and 5, or without a session removes the notification instead of
		// posting it.
		if (!timerActive || (state != 2
				&& state != 5)
				|| session == null) {
			cancelNotification();
			return;
		}
		
		String number = (session.connection != null ? session.connection.getName() : "Unknown");
		// formatElapsedTime turns 75 seconds into "01:15".
		String text = "Current call (" + DateUtils.formatElapsedTime(duration) + ")";
		NotificationManager notifMan = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notif = new Notification(R.drawable.stat_sys_phone_call_ringing, "Active call", System.currentTimeMillis());
		notif.flags |= Notification.FLAG_ONGOING_EVENT;
		notif.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
		notif.flags |= Notification.FLAG_NO_CLEAR;
		Intent intent = new Intent(context, CallActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
		notif.setLatestEventInfo(context, number, text, pendingIntent);
		notifMan.notify(NOTIF_CALL, notif);
	}

	/**
	 * The AudioManager is fetched only when acquiring, so a release without an earlier acquire
	 * does nothing.
	 */
	public final void setAudioFocus(boolean focus) {
		if (focus && audioManager == null) {
			audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		}
		// API levels above 7 use the audio focus API with a transient gain. Older levels mute the
		// music stream instead, and muted makes sure it is muted and unmuted only once each.
		if (Build.VERSION.SDK_INT > 7) {
			if (focus) {
				if (focusListener == null) {
					focusListener = new AudioFocusListener(this);
				}
				audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
			}
			else if (focusListener != null && audioManager != null) {
				// The listener and the manager are dropped only when the release is granted, so a
				// refused release can be retried with the same listener.
				if (audioManager.abandonAudioFocus(focusListener) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
					focusListener = null;
					audioManager = null;
				}
			}
		}
		else {
			if (focus && !muted) {
				audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
				muted = true;
			}
			else if (!focus && muted && audioManager != null) {
				audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
				muted = false;
				audioManager = null;
			}
		}
	}

	/**
	 * timerActive gates onTick; disconnectRequested is set by disconnect and cleared by reset.
	 */
	protected boolean timerActive = false, disconnectRequested = false;
	
	/**
	 * States 1, 2 and 5 count as busy; every other state counts as idle.
	 */
	public final boolean isIdle() {
		return state != 1
				&& state != 2
				&& state != 5;
	}

	/**
	 * Applies newState when the current state allows it and runs that state's side effects,
	 * returning whether the move happened. Allowed moves: to 1 or 6 from 0, 3, 4 or 6; to 2 or 3
	 * from 1; to 4 from 2 or 5; to 5 from 6. A refused move returns false, and when a disconnect
	 * is pending it also logs the session and resets.
	 */
	public final boolean transitionTo(Context context, int newState) {
		// A target of 0 is never applied as a move; it returns false and ends the call only when a
		// disconnect is pending.
		if (newState == 0) {
			if (disconnectRequested) {
				if (session != null) {
					session.reportDuration();
				}
				reset();
			}
			return false;
		}
		else if (newState == 1) {
			if (state != 0
					&& state != 3
					&& state != 4
					&& state != 6) {
				if (disconnectRequested) {
					if (session != null) {
						session.reportDuration();
					}
					reset();
				}
				return false;
			}
		}
		else if (newState == 2) {
			if (state != 1) {
				if (disconnectRequested) {
					if (session != null) {
						session.reportDuration();
					}
					reset();
				}
				return false;
			}
		}
		else if (newState == 3) {
			if (state != 1) {
				if (disconnectRequested) {
					if (session != null) {
						session.reportDuration();
					}
					reset();
				}
				return false;
			}
		}
		else if (newState == 4) {
			if (state != 2
					&& state != 5) {
				if (disconnectRequested) {
					if (session != null) {
						session.reportDuration();
					}
					reset();
				}
				return false;
			}
		}
		else if (newState == 5) {
			if (state != 6) {
				if (disconnectRequested) {
					if (session != null) {
						session.reportDuration();
					}
					reset();
				}
				return false;
			}
		}
		else if (newState == 6) {
			if (state != 0
					&& state != 3
					&& state != 4
					&& state != 6) {
				if (disconnectRequested) {
					if (session != null) {
						session.reportDuration();
					}
					reset();
				}
				return false;
			}
		}
		
		// Here we can assume the state transition to be valid
		
		state = newState;
		// States 1 and 6 need no side effects here; the caller sets the session after this
		// returns.
		if (state == 1
				|| state == 6) {
			return true;
		}

		NotificationManager notifMan = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notifMan.cancel(NOTIF_INCOMING);
		
		switch (state) {
		case 2:
		case 5:
			// segmentStart is reset because both the timer and reportDuration measure from it, not
			// from startTime.
			session.segmentStart = System.currentTimeMillis();
			updateTimer(true);
			setAudioFocus(true);
			
			break;
		case 3: {
			String number = session.connection.getName();
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(NOTIF_INCOMING);
			Notification notification = new Notification(R.drawable.stat_notify_missed_call, number, System.currentTimeMillis());
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
			
			Intent intent = new Intent(context, DialActivity.class).setAction("callLog");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
		    notification.setLatestEventInfo(context, "Missed call", number, pi);
		    notificationManager.notify(NOTIF_MISSED, notification);
		    
		    // Type 3 makes reportDuration log a zero duration when the shared code below reports
		    // the session.
		    session.type = 3;
		    session.duration = 0;
		}
		    // A missed call ends the call as well
		case 4:
			updateTimer(false);
			setAudioFocus(false);
			
			// The session is logged once and then cleared, so after 3 or 4 the state is back at 0
			// at once.
			if (session != null) {
				session.reportDuration();
				reset();
			}
			break;
		default:
			break;
		}
		return true;
	}

	public final boolean startOutgoingCall(Context context, String number) {
		// The session is cleared on success; startIncomingCall builds a new one only while the
		// state is still 6.
		boolean success = transitionTo(context, 6);
		if (success) {
			session = null;
			Intent intent = IntentFactory.create(context, 1);
			intent.putExtra("onStartCmd", 14);
			intent.putExtra("number", number);
			context.startService(intent);

			intent = new Intent(context, CallActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);
		}
		return success;
	}
	
	public final boolean startIncomingCall(String number) {
		// The session is built only when coming from 6, which is also the only state transitionTo
		// accepts for target 5.
		if (state == 6) {
			session = new CallSession(number, 2);
		}
		return transitionTo(context, 5);
	}

	/**
	 * Returns to state 0 without touching the timer, notifications or audio focus, so callers that
	 * need those stopped must stop them first.
	 */
	public final void reset() {
		state = 0;
		session = null;
		disconnectRequested = false;
	}
	
	/**
	 * setSession comes before rebase because it sets the 1000 ms interval that rebase subtracts.
	 */
	public final void updateTimer(boolean activate) {
		if (activate && (state == 2
				|| state == 5)
				&& session != null) {
			timerActive = true;
			timer.setSession(session);
			timer.rebase();
			timer.scheduleTick();
		}
		else {
			timerActive = false;
			timer.stop();
			cancelNotification();
		}
	}

	public final boolean placeCall(Context context, String number) {
		boolean success = transitionTo(context, 1);
		if (success) {
			// Created only after a successful move to 1, because transitionTo leaves the session
			// alone for that state.
			session = new CallSession(number, 1);
		}
		return success;
	}
	
	/**
	 * NOTIF_INCOMING is cancelled on every applied move to 2, 3, 4 or 5, NOTIF_CALL carries the
	 * running call time, and NOTIF_MISSED is posted on state 3.
	 */
	private static final int NOTIF_MISSED = 4, NOTIF_CALL = 5, NOTIF_INCOMING = 3;
}
