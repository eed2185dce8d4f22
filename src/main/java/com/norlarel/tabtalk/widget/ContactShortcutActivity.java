/*
 * Plays two roles on one activity, chosen by the THREAD extra. Opened with no thread, it starts
 * the phone-number picker. The picked number is then turned into a conversation thread, and the
 * result handed back is a shortcut that points at this same activity with that thread. When the
 * shortcut is tapped, the thread id is present, and the activity forwards it to the main screen
 * and closes at once.
 */
package com.norlarel.tabtalk.widget;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;

import com.norlarel.tabtalk.R;
import com.norlarel.tabtalk.util.Conversation;
import com.norlarel.tabtalk.util.IntentFactory;
import com.norlarel.tabtalk.util.RecipientList;

/**
 * Makes a launcher shortcut to the conversation with a contact that the user picks, and opens
 * that conversation when the shortcut is tapped.
 */
public final class ContactShortcutActivity extends Activity
{
	/**
	 * Request code that onActivityResult matches, so results for any other request are ignored.
	 */
	private static final int PICK = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// -1 is the marker for "no thread", which is how a request to make a shortcut is told
		// apart from a tap on one.
		long thread = getIntent().getLongExtra("com.tabtalk.intent.extra.THREAD", -1l);
		if (thread != -1l) {
			// A tap on the shortcut, handed on with its own time: the tablet screen skips an
			// intent whose time it has already handled.
			startActivity(IntentFactory.getMainIntent(this, 1).putExtra("com.tabtalk.intent.extra.THREAD", thread)
					.putExtra("com.tabtalk.intent.extra.TIME", System.currentTimeMillis()));
			finish();
		} else if (savedInstanceState == null) {
			startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI), PICK);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == PICK && resultCode == RESULT_OK && data != null) {
			// The projection fixes the column order, so column 0 is the number and column 1 is the
			// contact's name.
			Cursor contact = getContentResolver().query(data.getData(), new String[] {
					ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME }, null,
					null, null);
			if (contact != null) {
				try {
					if (contact.moveToFirst()) {
						// Only the first row is used; the thread comes from a one-number recipient
						// list, so the shortcut always opens that single-number conversation.
						long thread = Conversation.lookup(this, RecipientList.fromNumbers(new String[] {
								contact.getString(0) }), false).getThreadId();
						// The shortcut targets this activity rather than the main screen, so a tap
						// goes back through onCreate, which adds a fresh time.
						Intent open = new Intent(this, ContactShortcutActivity.class)
								.putExtra("com.tabtalk.intent.extra.THREAD", thread);
						setResult(RESULT_OK, new Intent().putExtra(Intent.EXTRA_SHORTCUT_INTENT, open)
								.putExtra(Intent.EXTRA_SHORTCUT_NAME, contact.getString(1))
								.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
										Intent.ShortcutIconResource.fromContext(this, R.drawable.icon)));
					}
				} finally {
					contact.close();
				}
			}
		}
		// Reached on every path: on a cancel, an error or an empty cursor no result is set, so the
		// caller gets RESULT_CANCELED and no shortcut.
		finish();
	}
}
