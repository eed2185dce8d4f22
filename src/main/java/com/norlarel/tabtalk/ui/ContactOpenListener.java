/*
 * Opens a message's attachment when its view is clicked, passing the entry's media path and MIME
 * type to AttachmentUtil with the list item's context.
 */
package com.norlarel.tabtalk.ui;

import android.view.View;

import com.norlarel.tabtalk.util.AttachmentUtil;

final class ContactOpenListener implements View.OnClickListener {
	private final MessageItem entry;
	final MessageListItem item;

	ContactOpenListener(MessageListItem messagelistitem,
			MessageItem messageitem) {
		item = messagelistitem;
		entry = messageitem;
	}

	public final void onClick(View view) {
		AttachmentUtil.openAttachment(item.mContext, entry.mediaPath, entry.mimeType);
	}
}
