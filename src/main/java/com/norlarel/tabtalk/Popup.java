/*
 * Shows incoming text messages one at a time in a dialog-style window that can appear over the
 * lock screen, where the user can reply or move between messages. Each delivered intent becomes a
 * PopupMessage appended to pendingMessages; currentIndex and currentMessage name the one on
 * screen, and showMessage fills the views from it. Sending a reply starts ServiceTab commands,
 * removes that message and shows the first one left. When none remain, or on back, dismiss runs
 * the notification background task with latestTime, clears the state and finishes. When the unlock
 * preference is set, onCreate disables the keyguard, and the lock is re-enabled on destroy or
 * after a keyguard exit.
 */
package com.norlarel.tabtalk;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.QuickContactBadge;
import android.widget.TextView;

import com.norlarel.tabtalk.ui.InputCallback;
import com.norlarel.tabtalk.ui.MessageInputWatcher;
import com.norlarel.tabtalk.ui.theme.ThemeManager;
import com.norlarel.tabtalk.util.AttachmentUtil;
import com.norlarel.tabtalk.util.MessageDatabase;
import com.norlarel.tabtalk.util.NotifHelper;
import com.norlarel.tabtalk.util.Preferences;
import com.norlarel.tabtalk.util.Recipient;
import com.norlarel.tabtalk.util.SmileyParser;
import com.norlarel.tabtalk.util.SyncXmlCodec;

import java.util.ArrayList;

public class Popup extends Activity implements InputCallback {
	/**
	 * Messages not yet handled, in arrival order; the list is created in onCreate before the first
	 * handleIntent.
	 */
	ArrayList<PopupMessage> pendingMessages;
	PopupMessage currentMessage;
	
	private View scrollLayout;
	private TextView indexView, nameView, numberView, messageView, dateView;
	private ImageView thumbnailView;
	private QuickContactBadge contactBadge;
	private EditText replyEdit;
	KeyguardManager.KeyguardLock keyguardLock;
	private MessageInputWatcher replyController;
	/**
	 * Holds the largest messageId among the messages shown so far and is passed to the background
	 * task on dismiss.
	 */
	private long latestTime = 0;
	private int defaultAvatarRes;
	
	/**
	 * A value of -1 means nothing is shown. dismiss resets it to -1, and handleIntent then shows
	 * index 0 for the next message.
	 */
	int currentIndex = -1;
	
	/**
	 * An empty list or an out-of-range index dismisses the popup instead of showing anything.
	 * Example: with 3 messages, showMessage(3) dismisses.
	 */
	void showMessage(int i) {
		if (pendingMessages.size() == 0 || i < 0 || i >= pendingMessages.size()) {
			dismiss();
			return;
		}
		currentMessage = pendingMessages.get(i);
		currentIndex = i;
		if (currentMessage.messageId > latestTime) latestTime = currentMessage.messageId;
		
		// The counter is 1-based: index 0 of 2 messages reads "1/2".
		indexView.setText("" + (i + 1) + "/" + pendingMessages.size());
		if (pendingMessages.size() == 1) {
			// Navigation is hidden only here, and handleIntent shows it again when a second
			// message arrives.
			scrollLayout.setVisibility(View.GONE);
		}
		// The contact lookup supplies the name and avatar, while the number is shown as it
		// arrived.
		final Recipient r = Recipient.get(currentMessage.number, false);
		nameView.setText(r.getName());
		numberView.setText(currentMessage.number);
		dateView.setText(DateUtils.formatDateTime(this, currentMessage.time,
			DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_NO_MIDNIGHT | DateUtils.FORMAT_NO_NOON
			| DateUtils.FORMAT_CAP_AMPM | DateUtils.FORMAT_SHOW_TIME));
		final SpannableStringBuilder b = new SpannableStringBuilder();
		b.append(SmileyParser.getInstance().addSmileys(currentMessage.text));
		messageView.setText(b);
		
		final Drawable avatar = r.getAvatar(this, null);
		// The contact photo is used first. Otherwise the theme's default avatar is shown, taken
		// through the theme manager when a custom theme is active.
		if (avatar != null) {
			contactBadge.setImageDrawable(avatar);
		} else {
			if (!ThemeManager.active) contactBadge.setImageResource(defaultAvatarRes);
			else {
				Drawable left1 = ThemeManager.instance.getDrawable(defaultAvatarRes,
					R.drawable.ic_contact_picture_holo_light);
				contactBadge.setImageDrawable(left1);
			}
		}
		
		// A message with a picture gets a thumbnail, with a placeholder when loading returns null.
		// Otherwise the previous message's image is cleared and hidden.
		if (currentMessage.picture != null) {
			Bitmap thumbnail = AttachmentUtil.getImageThumbnail(this, currentMessage.picture,
				getResources().getDimension(R.dimen.mms_thumb));
			if (thumbnail == null) {
				thumbnailView.setImageResource(R.drawable.ic_missing_thumbnail_picture);
			} else {
				thumbnailView.setImageBitmap(thumbnail);
			}
			thumbnailView.setVisibility(View.VISIBLE);
		} else {
			thumbnailView.setImageBitmap(null);
			thumbnailView.setVisibility(View.GONE);
		}
	}
	
	private void handleIntent(Intent i) {
		// Missing extras fall back to the current time and to -1 for the thread and message ids.
		final PopupMessage m = new PopupMessage(this,
			i.getStringExtra("number"),
			i.getStringExtra("text"),
			i.getLongExtra("time", System.currentTimeMillis()),
			i.getLongExtra("threadId", -1L),
			i.getLongExtra("msgId", -1L),
			i.getStringExtra("pic"));
		pendingMessages.add(m);
		// The first message, or one arriving after dismiss reset the index, is shown at once.
		// Later messages only update the counter and reveal navigation, so the message on screen
		// does not change.
		if (pendingMessages.size() == 1 || currentIndex == -1) {
			currentIndex = 0;
			showMessage(currentIndex);
		} else {
			findViewById(R.id.popup_rl_scroll).setVisibility(View.VISIBLE);
			indexView.setText((currentIndex + 1) + "/" + pendingMessages.size());
		}
	}
	
	/**
	 * The listener is created with the instance, so it exists before onCreate attaches the buttons
	 * to it.
	 */
	final View.OnClickListener clickListener = new PopupClickListener(this);
	
	/**
	 * Empty reply text does nothing. Otherwise the send command goes to ServiceTab with a
	 * one-element number array, the text and the thread id.
	 */
	final void sendReply() {
		final String repl = replyEdit.getText().toString();
		if (!TextUtils.isEmpty(repl)) {
			Intent i = new Intent(this, ServiceTab.class);
			i.putExtra("onStartCmd", 8);
			i.putExtra("number", new String[] {currentMessage.number});
			i.putExtra("message", repl);
			i.putExtra("threadId", currentMessage.threadId);
			startService(i);
			// A second command, 17, carrying readXml of the sender's number, is started only when
			// markThreadRead returns true.
			if (MessageDatabase.getInstance().markThreadRead(currentMessage.threadId)) {
				i = new Intent(this, ServiceTab.class);
				i.putExtra("onStartCmd", 17);
				i.putExtra("message", SyncXmlCodec.readXml(currentMessage.number));
				startService(i);
			}
			// After removal, the first remaining message is shown, not the next one by index.
			// Example: replying to message 2 of 3 shows the old message 1.
			pendingMessages.remove(currentMessage);
			replyEdit.setText("");
			if (!pendingMessages.isEmpty()) showMessage(0);
			else dismiss();
		}
	}
	
	final void dismiss() {
		// This runs before the list is cleared, so the task receives the largest id seen.
		NotifHelper.startBackgroundTask(this, latestTime);
		pendingMessages.clear();
		currentMessage = null;
		currentIndex = -1;
		finish();
	}
	
	// Re-enables the keyguard disabled in onCreate, if any.
	static void releaseKeyguard(Popup popup) {
		// The lock is null when none was taken or it was already released, so repeated calls do
		// nothing.
		if (popup.keyguardLock != null) {
			popup.keyguardLock.reenableKeyguard();
			popup.keyguardLock = null;
		}
	}
	
	@Override
	public final boolean isMms() {
		return false;
	}
	
	@Override
	public final void onSend() {
		sendReply();
	}
	
	@Override
	public void onBackPressed() {
		dismiss();
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        final int theme = ThemeManager.getThemeId(this);
		// Theme 0 gives the default popup style, 1 the dark style, and any other value the light
		// style.
		if (theme == 0) {
			setTheme(R.style.BaseDialogTheme);
			getTheme().applyStyle(R.style.Default_Popup, true);
		} else if (theme == 1) {
			setTheme(R.style.BaseDialogThemeDark);
			getTheme().applyStyle(R.style.Dark_Popup, true);
		} else {
			setTheme(R.style.BaseDialogThemeLight);
			getTheme().applyStyle(R.style.Light_Popup, true);
		}
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // These flags let the window show over the lock screen and ask the system to dismiss the
        // keyguard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
        		| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        
        final boolean unlockScreen = PreferenceManager.getDefaultSharedPreferences(this).
        	getBoolean(getString(R.string.PREFS_POPUPUNLOCK), false);
        // The preference is off by default, and the keyguard lock is taken only when the device is
        // currently in restricted input mode.
        if (unlockScreen) {
        	final KeyguardManager mKeyguardManager = (KeyguardManager)
        		getSystemService(Context.KEYGUARD_SERVICE);
        	if (mKeyguardManager.inKeyguardRestrictedInputMode()) {
        		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);
        		keyguardLock = mKeyguardManager.newKeyguardLock("TabletTalk");
        		keyguardLock.disableKeyguard();
        	} else {
        		keyguardLock = null;
        	}
        }
        
        setContentView(R.layout.popup);
        scrollLayout = findViewById(R.id.popup_rl_scroll);
        indexView = (TextView)findViewById(R.id.popup_index);
        nameView = (TextView)findViewById(R.id.popup_name);
        numberView = (TextView)findViewById(R.id.popup_number);
        messageView = (TextView)findViewById(R.id.popup_message);
        dateView = (TextView)findViewById(R.id.popup_date);
        thumbnailView = (ImageView)findViewById(R.id.image_view);
        findViewById(R.id.popup_btn_prev).setOnClickListener(clickListener);
        findViewById(R.id.popup_btn_next).setOnClickListener(clickListener);
        findViewById(R.id.popup_btn_exit).setOnClickListener(clickListener);
        findViewById(R.id.popup_btn_open).setOnClickListener(clickListener);
        
        final ImageButton callButt = (ImageButton)findViewById(R.id.popup_btn_call);
        final ImageButton sendButt = (ImageButton)findViewById(R.id.popup_btn_send);
		contactBadge = (QuickContactBadge)findViewById(R.id.popup_badge);
		replyEdit = (EditText)findViewById(R.id.popup_edittxt);
		sendButt.setOnClickListener(clickListener);
		callButt.setOnClickListener(clickListener);
		final TextView textCounter = (TextView)findViewById(R.id.text_counter);
		// The watcher receives the enterSends preference, the reply box, the counter and the send
		// button; onSend and isMms above are the callbacks this activity provides to it.
		replyController = new MessageInputWatcher(this, Preferences.enterSends, replyEdit,
			textCounter, sendButt);
		if (ThemeManager.active) {
			final TypedArray ta = ThemeManager.instance.obtainAttrs();
			// Reads the avatar resource at index 6 of the theme manager's attribute array; both
			// paths fall back to the light contact picture.
			defaultAvatarRes = ta.getResourceId(6, R.drawable.ic_contact_picture_holo_light);
			ta.recycle();
		} else {
			final TypedArray typedArray = getTheme().obtainStyledAttributes(new int[]{R.attr.avatar});
			defaultAvatarRes = typedArray.getResourceId(0, R.drawable.ic_contact_picture_holo_light);
			typedArray.recycle();
		}
        
        pendingMessages = new ArrayList<PopupMessage>(1);
        // handleIntent uses the views and the list set up above, so it runs last.
        handleIntent(getIntent());
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseKeyguard(this);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	@Override
	public void onStart() {
		super.onStart();
		com.google.analytics.tracking.android.EasyTracker.getInstance(this).activityStart(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		com.google.analytics.tracking.android.EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
    public void onWindowFocusChanged(boolean hasFocus) {
		// On losing focus while locked, except on Kindle-based store types, asks for a secure
		// keyguard exit; the lock is released whatever the result.
		if (!hasFocus && !StoreType.isKindleBased()) {
			final KeyguardManager kgMgr = (KeyguardManager) getSystemService(
					Context.KEYGUARD_SERVICE);
			if (kgMgr.inKeyguardRestrictedInputMode()) {
				kgMgr.exitKeyguardSecurely(new KeyguardManager.OnKeyguardExitResult() {
					public void onKeyguardExitResult(boolean success) {
						releaseKeyguard(Popup.this);
					}
				});
			}
		}
	}
}
