/*
 * Runs the message compose screen. On creation it inflates the layout, chooses a text or image
 * send button, and wires up the message, recipient and attachment editors. It then prefills them
 * from the launching intent: shared text or an image, a sendto address, a forwarded text, or a
 * "number" extra. The send button and the MessageInputWatcher's onSend both go through trySend,
 * which checks the input and then calls sendMessage. sendMessage hands the message to ServiceTab
 * and finishes the activity. Photos come back from the picker or camera through onActivityResult
 * and are loaded by attachImage in a ProgressTask, while handler and progressHider are shared with
 * the attachment editor.
 */
package com.norlarel.tabtalk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.norlarel.tabtalk.R;
import com.norlarel.tabtalk.RecipientAdapter;
import com.norlarel.tabtalk.RecipientsEditor;
import com.norlarel.tabtalk.SMSActivity;
import com.norlarel.tabtalk.ServiceTab;
import com.norlarel.tabtalk.data.ContentTypes;
import com.norlarel.tabtalk.ui.theme.ThemeManager;
import com.norlarel.tabtalk.util.AttachmentUtil;
import com.norlarel.tabtalk.util.Conversation;
import com.norlarel.tabtalk.util.MessageDatabase;
import com.norlarel.tabtalk.util.Preferences;
import com.norlarel.tabtalk.util.RecipientList;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FragmentCompose extends Fragment implements View.OnClickListener, InputCallback {
	EditText messageEditor;
	RecipientsEditor recipientsEditor;
	ProgressDialog progressDialog;
	public String photoPath = null;
	MessageInputWatcher sendController;
	AttachmentEditor attachmentEditor;
	/**
	 * Given to the attachment editor in onCreateView and to AttachmentUtil.loadAttachment, so
	 * attachment loading reports back through this one handler.
	 */
	final Handler handler = new ComposeHandler(this);
    /**
     * onPause removes any pending run of this runnable from handler.
     */
    Runnable progressHider = new ComposeShowDialogRunnable(this);
	
	/**
	 * Does nothing, with no message, unless there is at least one recipient and either text or an
	 * attachment. With invalid addresses it only sends after the user confirms, and only when a
	 * valid number also exists. For example, recipients "5551234" and "abc" give the "try to send"
	 * dialog, while "abc" alone gives the cannot-send dialog.
	 */
	private void trySend() {
		boolean canSend = recipientsEditor.getRecipientCount() > 0
			&& (messageEditor.length() > 0 || attachmentEditor.hasAttachment());

		if(canSend) {
			if (recipientsEditor.hasInvalidAddress()) {
				if (recipientsEditor.hasValidNumber()) {
					String invalidCaption = recipientsEditor.getInvalidAddresses();
					
					String caption = getResources().getString(R.string.has_invalid_recipient, invalidCaption);
					
					new AlertDialog.Builder(getActivity())
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(caption)
						.setMessage(R.string.invalid_recipient_message)
						.setPositiveButton(R.string.try_to_send, new ConfirmDialogListener(this))
						.setNegativeButton(R.string.no, new FocusDialogListener(this))
						.show();
				}
				else {
					new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_alert)
							.setTitle(R.string.cannot_send_message)
							.setMessage(R.string.cannot_send_message_reason)
							.setPositiveButton(R.string.yes, new FocusDialogListener(this))
							.show();
				}
			}
			else {
				sendMessage();
			}
		}
	}
	
	/**
	 * An attachment always makes the message MMS. Without one, it is MMS only for more than one
	 * recipient with the MMS group preference on. For example, two recipients with group MMS off
	 * are sent as SMS.
	 */
	@Override
	public final boolean isMms() {
		boolean mms = false;
		if(attachmentEditor.hasAttachment()) {
			mms = true;
		}
		else {
			if (recipientsEditor.getRecipientCount() > 1
				&& Preferences.isMmsGroupEnabled(getActivity()))
					mms = true;
		}
		
		return mms;
	}
	
	final void sendMessage() {
		Activity c = getActivity();
		// The cast needs getRecipients to return an ArrayList, because the same list is later put
		// into the result intent with putStringArrayListExtra.
		ArrayList<String> recipients = (ArrayList<String>) recipientsEditor.getRecipients();
		String message = messageEditor.getText().toString();
		
		Toast.makeText(getActivity(), "Sending message...", Toast.LENGTH_SHORT).show();
		
		Conversation conversation = Conversation.lookup(
				c.getApplicationContext(), RecipientList.fromNumbers(recipients), true);
		// Numbers are read from the conversation's recipient list rather than the raw editor
		// entries.
		RecipientList rcpList = conversation.getRecipients();
		String[] addrs = rcpList.getNumbers();
		
		Intent i = new Intent(c, ServiceTab.class);
		
		if(isMms()) {
			MessageDatabase db = MessageDatabase.getInstance();
			// The MMS path stores the message in MessageDatabase first, and the service only
			// receives the new row id.
			String addrLine = TextUtils.join("; ", rcpList.getAddresses(true));
			
			String ct;
			if(attachmentEditor.hasAttachment()) {
				ct = "image/jpeg";
			}
			else {
				ct = "text/plain";
			}
			
			long msgID = db.insertMessage(conversation.getThreadId(),
					null, addrLine, message,
					System.currentTimeMillis(),
					6, 1,
					false, ct);
			
			// The attachment bytes are saved under the id of the row just inserted, so the insert
			// must come first.
			if(attachmentEditor.hasAttachment())
				db.saveAttachment(msgID, attachmentEditor.attachment.getData(), ct);
			
			// Command 21 carries only the stored message id. The SMS branch below uses command 8
			// with the numbers, text and thread id instead.
			i.putExtra("onStartCmd", 21);
			i.putExtra("message", msgID);
		}
		else {
			i.putExtra("onStartCmd", 8);
			i.putExtra("number", addrs);
			i.putExtra("message", message);
			i.putExtra("threadId", conversation.getThreadId());
		}
		
		c.startService(i);
		
		// Clears the attachment once the service is started, so it is not kept for a later send.
		attachmentEditor.setAttachment(null, null);
		
		// return to the previous activity with result info
		Intent n = c.getIntent();
		// Extras are keyed with the package name as a prefix and added to the launching intent,
		// which is returned as the result before the activity finishes.
		n.putStringArrayListExtra(c.getPackageName() + ".number", recipients);
		n.putExtra(c.getPackageName() + ".message", message);
        getActivity().setResult(Activity.RESULT_OK, n);
        getActivity().finish();
	}

	/**
	 * The Uri is read by a UriLoadRunnable run through a ProgressTask, not on the calling thread.
	 */
	private void attachImage(Uri uri) {
		Runnable r = new UriLoadRunnable(this, uri);
		new ProgressTask(this).execute(r);
	}
	
	/**
	 * Options 100 and 101 match the request codes RESULT_PHOTO and RESULT_CAPTURE, 102 removes the
	 * attachment, and any other value is ignored.
	 */
	final void onAttachOptionSelected(int option) {
		switch(option) {
		case RESULT_PHOTO:
			AttachmentUtil.pickImage(this);
			break;
		case RESULT_CAPTURE: {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// temp capture file, moved to the pictures folder once the photo is taken
			File file = new File(getActivity().getExternalCacheDir().getAbsolutePath() + "/.capture.jpg");
			File parent = file.getParentFile();
			if(!parent.exists()) {
				parent.mkdirs();
			}
			if(file.exists()) {
				file.delete();
			}
			try {
				file.createNewFile();
			}
			catch (IOException e) {
			}
			// The camera app is told through the "output" extra to write the photo into this file.
			intent.putExtra("output", Uri.fromFile(file));
			startActivityForResult(intent, RESULT_CAPTURE);
			break;
		}
		case 102:
			AttachmentUtil.removeAttachment(this);
			break;
		default:
			break;
		}
	}
	
	final void loadAttachment(Uri uri) {
		AttachmentUtil.loadAttachment(getActivity(), uri, handler, attachmentEditor);
	}
	
	/**
	 * Column order matters, because the comments give the index each column is read at.
	 */
	public static final String[] CONTACT_PROJECTION = new String[] {
		Phone._ID, // 0
	    Phone.DISPLAY_NAME, // 1
	    Phone.TYPE, // 2
	    Phone.NUMBER // 3
	};
	
	public static final String[] PHONE_TYPE_LABELS = { "", "Home", "Mobile", "Work" };
	
	/**
	 * Used both as option values in onAttachOptionSelected and as request codes in
	 * onActivityResult.
	 */
	public static final int RESULT_PHOTO = 100;
	public static final int RESULT_CAPTURE = 101;
	
	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.compose, container, false);
		int btnLayout = 0;
		
		if(ThemeManager.isTextSendButton(getActivity()))
			btnLayout = R.layout.send_btn_text;
		else
			btnLayout = R.layout.send_btn_image;
		
		ViewStub btnStub = (ViewStub) v.findViewById(R.id.send_btn_stub);
		btnStub.setLayoutResource(btnLayout);
		// The send button layout is inflated from the stub here, before btn_send is looked up
		// below.
		btnStub.inflate();
		
		messageEditor = (EditText) v.findViewById(R.id.text_editor);
		messageEditor.setHint(R.string.compose_text_hint);
		// Turning off horizontal scrolling makes long text wrap, and up to 5 lines are shown.
		messageEditor.setHorizontallyScrolling(false);
		
		messageEditor.setMaxLines(5);
		
		View smBtn = v.findViewById(R.id.btn_smiley);
		smBtn.setOnClickListener(new PopupAnchorClickListener(this, smBtn));
		
		ImageButton btn = (ImageButton) v.findViewById(R.id.compose_btn_picker);
		btn.setOnClickListener(this);
		v.findViewById(R.id.compose_attach).setOnClickListener(this);
		
		View sendBtn = v.findViewById(R.id.btn_send);
		sendBtn.setOnClickListener(this);
		TextView txtCounter = (TextView) v.findViewById(R.id.text_counter);
		
		SharedPreferences sp = Preferences.getPreferences(getActivity());
		// The enter-to-send preference defaults to false when unset. MessageInputWatcher gets it
		// along with the editor, character counter and send button.
		boolean isEnterSend = sp.getBoolean(getString(R.string.PREFS_ENTERSEND), false);
		
		sendController = new MessageInputWatcher(this, isEnterSend,
				messageEditor, txtCounter, sendBtn);
		
		recipientsEditor = (RecipientsEditor) v.findViewById(R.id.recipients_editor);
		attachmentEditor = (AttachmentEditor) v.findViewById(R.id.attachment_editor);
		attachmentEditor.setHandler(handler);
		
		// Only with an active theme: attribute index 1 of the theme's styled attributes colours
		// both editors, with white as the fallback. The TypedArray is recycled afterwards.
		if(ThemeManager.active) {
			TypedArray ta = ThemeManager.instance.getStyledAttributes();
			int textColor = ta.getColor(1, Color.WHITE);
			
			messageEditor.setTextColor(textColor);
			recipientsEditor.setTextColor(textColor);
			
			ta.recycle();
		}
		
		RecipientAdapter adapter = new RecipientAdapter(getActivity());

		recipientsEditor.setAdapter(adapter);
		recipientsEditor.setFilters(new InputFilter[] {
				new InputFilter.LengthFilter(312)
			});
		recipientsEditor.setOnItemClickListener(new FocusOnItemClickListener(this));
		
		
		Intent i = getActivity().getIntent();
		String action = i.getAction();
		
		if (Intent.ACTION_SEND.equals(action)) {
			Bundle b = i.getExtras();
			
			// A share intent with no extras returns the view with both editors left empty.
			if (b == null)
				return v;
			
			if (b.containsKey(Intent.EXTRA_TEXT)) {
				messageEditor.setText(b.getString(Intent.EXTRA_TEXT));
			}
			
			String type = i.getType();
			
			if (b.containsKey(Intent.EXTRA_STREAM)) {
				Uri uri = (Uri) b.getParcelable(Intent.EXTRA_STREAM);
				
				// Only image MIME types are attached; any other streamed type shows an error toast
				// and is dropped.
				if (ContentTypes.isImageType(type)) {
					attachImage(uri);
				}
				else {
					Toast.makeText(getActivity(), "Error: invalid image format", Toast.LENGTH_SHORT)
						.show();
				}
			}
		}
		else if (Intent.ACTION_SENDTO.equals(action)) {
			// Takes the part of the data Uri after the scheme, so "smsto:5551234" adds the
			// recipient "5551234".
			String toStr = i.getData().getSchemeSpecificPart();
			if (toStr != null) {
				recipientsEditor.addRecipient(null, toStr);
			}
		}
		else {
			// A forwarded text takes precedence, so when it is present the "number" extra is not
			// read.
			String newMsgText = i.getStringExtra(getActivity().getPackageName() + ".forwardMessage");
			
			if(newMsgText != null)
			{
				messageEditor.setText(newMsgText);
			}
			else {
				String address = i.getStringExtra("number");
		
				if(address != null) {
					recipientsEditor.addRecipient(null, address);
				}
			}
		}
		
		return v;
	}
	
	/**
	 * Choices come from the attach_dialog_list_compose array and are handled by
	 * ChoiceClickListener.
	 */
	final void showAttachMenu() {
		Context ctx = getActivity();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setIcon(R.drawable.ic_menu_msg_compose_holo_light);
		builder.setTitle("Attach");
		builder.setAdapter(ArrayAdapter.createFromResource(ctx,
				R.array.attach_dialog_list_compose, android.R.layout.simple_list_item_1),
				new ChoiceClickListener(this));
		
		builder.show();
	}
	
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Cancelled or failed results are ignored, so a cancelled capture leaves the temporary
		// capture file in place.
		if(resultCode != Activity.RESULT_OK)
			return;
		
		String number, name;
		Cursor c;
		
		switch(requestCode) {
		case 1:
			
			c = getActivity().getContentResolver().query(data.getData(),
					new String[] { Phone.DISPLAY_NAME, Phone.NUMBER },
					null,
					null, null);
			
			// Only the first row of the picked contact is used. If the query returns no row, no
			// recipient is added.
			if (c.moveToFirst()) {
				name = c.getString(c.getColumnIndex(Phone.DISPLAY_NAME));
				number = c.getString(c.getColumnIndex(Phone.NUMBER));
				recipientsEditor.addRecipient(name, number);
			}
			c.close();
			break;
		case RESULT_PHOTO: {
			if(data != null) {
				Uri uri = data.getData();
				attachImage(uri);
			}
			else
				Toast.makeText(getActivity(), "Error: invalid photo selected", Toast.LENGTH_SHORT)
					.show();
			
			break;
		}
		case RESULT_CAPTURE: {
			// The temporary capture file is moved to a new file under the public pictures
			// directory.
			File destFile = getNewCaptureFile();
			
			File file = new File(getActivity().getExternalCacheDir().getAbsolutePath() + "/.capture.jpg");
			
			if(file.renameTo(destFile)) {
				Uri uri = Uri.fromFile(destFile);
				
				// The media scan broadcast makes the moved photo known to the media store before
				// it is attached.
				Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				mediaScanIntent.setData(uri);
				getActivity().sendBroadcast(mediaScanIntent);
				
				attachImage(uri);
			}
			else {
				Toast.makeText(getActivity(), "Could not copy captured photo", Toast.LENGTH_SHORT)
		          .show();
			}
			
			break;
		}
		default:
			break;
		}
	}
	
	private File getNewCaptureFile() {
		File dir = Environment.getExternalStoragePublicDirectory(
			    Environment.DIRECTORY_PICTURES);
		
		dir.mkdirs();
		
		// The name is "IMG_" plus the current local time in yyyyMMdd_HHmmss form plus
		// "_tablettalk". AttachmentUtil.uniqueFile then builds the file from that path and the
		// "jpg" extension.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String fileName = "IMG_" + timeStamp + "_tablettalk";
		String path = dir + "/" + fileName;
		File destFile = AttachmentUtil.uniqueFile(path, "jpg");
		
		destFile.getParentFile().mkdirs();
		
		return destFile;
	}
	
	/**
	 * Input callback entry point; it applies the same checks as the send button.
	 */
	@Override
	public final void onSend() {
		trySend();
	}
	
	@Override
	public final void onStart() {
		super.onStart();
		com.google.analytics.tracking.android.EasyTracker.getInstance(getActivity()).activityStart(getActivity());
	}
	
	@Override
	public final void onStop() {
		super.onStop();
		com.google.analytics.tracking.android.EasyTracker tracker = com.google.analytics.tracking.android.EasyTracker.getInstance(getActivity());
		getActivity();
		tracker.activityStop(getActivity());
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		if(id == R.id.btn_send) {
			trySend();
		}
		else if(id == R.id.compose_btn_picker) {
			Intent intent = new Intent(Intent.ACTION_PICK, Phone.CONTENT_URI);
			// Shows a toast when no contact chooser can be started for the pick intent.
			if (!SMSActivity.startFragmentActivitySafely(this, intent)) {
				Toast.makeText(getActivity(), "This device does not support the built in Android contact chooser", Toast.LENGTH_SHORT).show();
			}
		}
		else if(id == R.id.compose_attach) {
			showAttachMenu();
		}
	}
	
	@Override
	public final void onPause() {
		super.onPause();
		handler.removeCallbacks(progressHider);
		progressDialog = null;
	}
	
    @Override
    public final void onDestroy() {
    	super.onDestroy();
    	RecipientAdapter adapter = (RecipientAdapter) recipientsEditor.getAdapter();
    	adapter.changeCursor((Cursor) null);
    	adapter.release();
    }
}
