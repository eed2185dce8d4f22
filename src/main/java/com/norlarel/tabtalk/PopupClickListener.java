/*
 * Turns a tap on a popup button into a popup action by view id: stepping the index, sending the
 * reply, dismissing, or starting an activity in a new task and then dismissing.
 */
package com.norlarel.tabtalk;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.norlarel.tabtalk.util.IntentFactory;

/**
 * The popup's buttons: previous and next message, close, open the thread, call the sender, send
 * the reply.
 */
final class PopupClickListener implements View.OnClickListener
{
	final Popup popup;

	PopupClickListener(Popup popup)
	{
		this.popup = popup;
	}

	@Override
	public final void onClick(View view)
	{
		int id = view.getId();
		if (id == R.id.popup_btn_prev) {
			// The index is passed on as it is, one below or one above the current; showMessage
			// decides what an out-of-range value does.
			popup.showMessage(popup.currentIndex - 1);
		} else if (id == R.id.popup_btn_next) {
			popup.showMessage(popup.currentIndex + 1);
		} else if (id == R.id.popup_btn_send) {
			popup.sendReply();
		} else if (id == R.id.popup_btn_exit) {
			popup.dismiss();
		} else {
			// Any id not matched above ends here. The call button opens DialActivity on the
			// sender's tel URI, and every other id opens the main screen on the message's thread
			// with the current time.
			PopupMessage message = popup.currentMessage;
			Intent intent = id == R.id.popup_btn_call
					? new Intent(popup, DialActivity.class).setAction(Intent.ACTION_DIAL).setData(Uri.fromParts("tel", message.number, null))
					: IntentFactory.getMainIntent(popup, 1).putExtra("com.tabtalk.intent.extra.THREAD", message.threadId)
							.putExtra("com.tabtalk.intent.extra.TIME", System.currentTimeMillis());
			popup.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			popup.dismiss();
		}
	}
}
