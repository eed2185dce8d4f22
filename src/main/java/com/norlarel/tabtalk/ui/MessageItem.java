/*
 * Builds the display fields of one SMS row from a cursor whose column positions come from
 * ColumnIndexes: delivery status, sender label, date text and an attachment kind. The constructor
 * does all the work and throws for any type but sms. The box read through indexes.typeColumn
 * decides the sender label, whether a date is formatted, and the outbox checks.
 */
package com.norlarel.tabtalk.ui;

import android.content.Context;
import android.database.Cursor;

import com.norlarel.tabtalk.R;
import com.norlarel.tabtalk.data.ContentTypes;
import com.norlarel.tabtalk.util.AttachmentUtil;
import com.norlarel.tabtalk.util.Recipient;

import java.util.regex.Pattern;

public final class MessageItem {
	/**
	 * The constructor leaves locked at false.
	 */
	boolean locked;
	// attributes of an sms message:
	final long messageId;
	String address;
	final int box;
	int partKind;

	String body;
	String mediaPath;
	String subject;
	String mimeType;
	CharSequence snippet;

	String dateText;
	boolean read;
	DeliveryStatus deliveryStatus;
	String sender;
	Pattern pattern;
	final Context context;
	final String type;

	/**
	 * Reads only the current row through the given indexes; the cursor must already be positioned,
	 * and it is neither moved nor closed here.
	 */
	MessageItem(final Context context, final String type, final Cursor cursor,
			final ColumnIndexes indexes, final Pattern pattern) throws Exception {
		this.context = context;
		this.messageId = cursor.getLong(indexes.idColumn);
		this.pattern = pattern;
		this.type = type;
		// Only the type sms is accepted; anything else throws before any column except the id is
		// read.
		if (!"sms".equals(type)) {
			throw new Exception("Unknown type of the message: " + type);
		}

		// No column is read for this; every message starts unread.
		this.read = false;

		int status = cursor.getInt(indexes.statusColumn);
		// 1 or 2 gives NONE, 64 and above FAILED, 32 to 63 PENDING, anything else RECEIVED (e.g. 0
		// or 3).
		if (status == 2 || status == 1) {
			this.deliveryStatus = DeliveryStatus.NONE;
		} else if (status >= 64) {
			this.deliveryStatus = DeliveryStatus.FAILED;
		} else if (status >= 32) {
			this.deliveryStatus = DeliveryStatus.PENDING;
		} else {
			this.deliveryStatus = DeliveryStatus.RECEIVED;
		}

		this.box = cursor.getInt(indexes.typeColumn);
		this.address = cursor.getString(indexes.numberColumn);

		// Boxes 2 and 5 show the address's display name; every other box shows the self label.
		if (this.box == 2 || this.box == 5) {
			this.sender = Recipient.get(this.address, false).getName();
		} else {
			this.sender = context.getString(R.string.messagelist_sender_self);
		}

		this.body = cursor.getString(indexes.textColumn);

		// Boxes 4 and 6 get no date text, so dateText stays null for them.
		if (!this.isOutboundBox()) {
			this.dateText = AttachmentUtil.formatDate(context,
					cursor.getLong(indexes.dateColumn));
		}

		this.mimeType = cursor.getString(indexes.contentTypeColumn);
		// No content type gives kind 0, SMIL 1 without a media path, then image 2, video 3, audio
		// 4, other 100.
		if (this.mimeType == null) {
			this.partKind = 0;
		} else {
			if (ContentTypes.isSmil(this.mimeType)) {
				this.partKind = 1;
			} else {
				// Read for every non-SMIL type, kind 100 included; for SMIL or a null type,
				// mediaPath stays null.
				this.mediaPath = cursor.getString(indexes.imageColumn);
				if (ContentTypes.isImageType(this.mimeType)) {
					this.partKind = 2;
				} else if (ContentTypes.isVideo(this.mimeType)) {
					this.partKind = 3;
				} else if (ContentTypes.isAudio(this.mimeType)) {
					this.partKind = 4;
				} else {
					this.partKind = 100;
				}
			}
		}
	}

	/**
	 * Lists type, box, address, sender, read flag and delivery status only; body, media and date
	 * are left out.
	 */
	@Override
	public final String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("type: ").append(this.type);
		sb.append(" box: ").append(this.box);
		sb.append(" address: ").append(this.address);
		sb.append(" contact: ").append(this.sender);
		sb.append(" read: ").append(this.read);
		sb.append(" delivery status: ").append(this.deliveryStatus);
		return sb.toString();
	}

	/**
	 * Boxes 4 and 6, both of which skip the date text in the constructor.
	 */
	private boolean isOutboundBox() {
		return (this.box == 6) || (this.box == 4);
	}

	/**
	 * True only for box 6: outbound but not box 4.
	 */
	public final boolean isPendingOutbound() {
		return !this.isOutbox() && this.isOutboundBox();
	}

	/**
	 * Box 4 only; isPendingOutbound builds on it.
	 */
	public final boolean isOutbox() {
		return this.box == 4;
	}
}
