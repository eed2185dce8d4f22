/*
 * Binds message rows from a cursor to MessageListItem views. Each row's type column picks one of
 * two view types, and with it one of three layouts, with theme colors applied when a theme is
 * active. bindView turns the current row into a MessageItem through an LRU cache and binds it with
 * last-row, highlight and detail flags. The ListView's recycler listener unbinds views moved to
 * the scrap heap, and notifyDataSetChanged empties the cache before telling the change listener.
 */
package com.norlarel.tabtalk.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.norlarel.tabtalk.R;
import com.norlarel.tabtalk.ui.theme.ThemeManager;

import java.util.regex.Pattern;

public final class MessageCursorAdapter extends android.support.v4.widget.CursorAdapter {
	private Context context;
	protected LayoutInflater inflater;
	private int sendBackground;
	private int recvBackground;
	/**
	 * Highest row position highlighted so far; a row bound at a greater position is highlighted
	 * and raises it.
	 */
	public long highlightedPosition;
	public boolean highlightEnabled;
	private int recvTextColor;
	private int sendTextColor;
	private Pattern pattern;
	private final android.support.v4.util.LruCache<Long, MessageItem> itemCache;
	private DataChangeListener changeListener;
	private boolean showDetails;
	private int avatarPadding;
	private Handler handler;
	private final ColumnIndexes columnIndexes;
	/**
	 * Column order must match the fixed indexes in ColumnIndexes.
	 */
	static final String[] PROJECTION = {
	        "_id", "text", "date", "type", "status", "number", "ct", "img"
	};
	
	private int getMessageType(Cursor cursor) {
		final int type = cursor.getInt(columnIndexes.typeColumn);

		// Types 2 and 5 give view type 0, which uses the receive layout; any other value gives 1,
		// keeping results below getViewTypeCount.
		return (type == 2 || type == 5) ? 0 : 1;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup layout) {
		View view;
		final int type = getMessageType(cursor);
		int resource;
		if (type == 0) {
			resource = R.layout.tt_message_list_item_recv;
		}
		else {
			if (ThemeManager.hasLeftAvatar(context)) {
				resource = R.layout.tt_message_list_item_send_left_avatar;
			}
			else {
				resource = R.layout.tt_message_list_item_send;
			}
		}
		view = inflater.inflate(resource, layout, false);

		// The colors and padding are only loaded in the constructor when ThemeManager.active, so
		// they are applied only then. Padding goes in the third argument for type 1 and in the
		// fourth for type 0.
		if (ThemeManager.active) {
			if (type == 0) {
				((MessageListItem)view).setItemBackground(recvTextColor, recvBackground, 0, avatarPadding);
			}
			else {
				((MessageListItem)view).setItemBackground(sendTextColor, sendBackground, avatarPadding, 0);
			}
		}

		return view;
	}

	private static long toCacheKey(final String type, final long id) {
		// Negating MMS ids keeps them apart from SMS ids: SMS 7 has key 7 and MMS 7 has key -7.
		return type.equals("mms") ? -id : id;
	}
	
	private MessageItem obtainItem(String type, long id, Cursor cursor) {
		final long cacheKey = toCacheKey(type, id);
		MessageItem smsMessage = itemCache.get(cacheKey);
		// On a miss the item is built only while the cursor is open and on a row; a failed build
		// is swallowed, leaving null so bindView skips the view.
		if (smsMessage == null && cursor != null) {
			final boolean movedToItem = !cursor.isClosed() && !cursor.isBeforeFirst() && !cursor.isAfterLast();

			if (movedToItem) {
				try {
					smsMessage = new MessageItem(context, type, cursor, columnIndexes,  pattern);
					// Stored under the key of the built item's own type and id.
					itemCache.put(toCacheKey(smsMessage.type, smsMessage.messageId), smsMessage);
				}
				catch (Exception ignored) {
				}
			}
		}
		return smsMessage;
	}


	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		if (view instanceof MessageListItem) {
			final long messageId = cursor.getLong(columnIndexes.idColumn);
			// Every row here is looked up and built as SMS.
			final  String type="sms";

			MessageItem smsMessage = obtainItem(type, messageId, cursor);

			if (smsMessage != null) {
				final MessageListItem item = (MessageListItem)view;

				final int position = cursor.getPosition();

				// With highlightedPosition 10, binding row 12 highlights it and sets 12, so row 11
				// bound later is not highlighted.
				final boolean highlighted = (highlightEnabled && position > highlightedPosition);

				final boolean isLastItem = (position == cursor.getCount() - 1);

				item.bind(smsMessage, isLastItem, highlighted, this.showDetails);
				
				item.setHandler(handler);

				if (highlighted) {
					highlightedPosition = position;
				}
			}
		}
	}

	public MessageCursorAdapter(Context context, ListView listView) {
		super(context, null, true);

		this.context = context;

		pattern = null;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		itemCache = new android.support.v4.util.LruCache<Long, MessageItem>(50);
		columnIndexes = new ColumnIndexes();

		// Registers the listener that unbinds MessageListItem views when the list recycles them.
		listView.setRecyclerListener(new ScrapHeapListener(this));

		if (ThemeManager.active) {
			// Attribute indexes 0 to 4 hold send and receive text colors, send and receive
			// backgrounds and avatar padding, each read with a fallback before the array is
			// recycled.
			TypedArray themeAttributes = ThemeManager.instance.obtainThemeAttributes();
			sendTextColor = themeAttributes.getResourceId(0, android.R.color.transparent);
			recvTextColor = themeAttributes.getResourceId(1, android.R.color.transparent);
			sendBackground = themeAttributes.getResourceId(2, R.drawable.listitem_background_light);
			recvBackground = themeAttributes.getResourceId(3, R.drawable.listitem_background_light);
			avatarPadding = themeAttributes.getDimensionPixelSize(4, 0);
			themeAttributes.recycle();
		}
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	public void setChangeListener(DataChangeListener listener)
	{
		changeListener = listener;
	}

	public void setShowDetails(boolean show) {
		showDetails = show;
	}

	@Override
	public int getItemViewType(int position) {
		// CursorAdapter.getItem moves the cursor to the position and returns it, so the type is
		// read from that row.
		final Cursor cursor = (Cursor)getItem(position);
		return getMessageType(cursor);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// Cached items would keep old row data, so all are dropped and rebuilt on the next bind.
		itemCache.evictAll();
		if (changeListener != null) {
			changeListener.onDataChanged();
		}
	}
}
