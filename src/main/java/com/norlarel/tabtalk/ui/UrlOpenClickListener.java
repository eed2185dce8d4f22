/*
 * Opens the URL chosen from a dialog list by firing a view intent from the message item's context,
 * then dismisses the dialog.
 */
package com.norlarel.tabtalk.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

final class UrlOpenClickListener implements android.content.DialogInterface.OnClickListener {
	private final ArrayList urls;
	final MessageListItem item;

	UrlOpenClickListener(MessageListItem messagelistitem, ArrayList arraylist) {
		item = messagelistitem;
		urls = arraylist;
	}

	public final void onClick(DialogInterface dialog, int position) {
		// Dialog buttons report negative ids, so only list rows, at index 0 and up, open a URL.
		if (position >= 0) {
			Uri uri = Uri.parse((String)urls.get(position));
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			// Browser.EXTRA_APPLICATION_ID, set to this app's package name.
			intent.putExtra("com.android.browser.application_id", item.mContext.getPackageName());
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			item.mContext.startActivity(intent);
		}
		dialog.dismiss();
	}
}
