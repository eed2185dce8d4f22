/*
 * Fills inbox list rows from a conversation cursor. Colours and drawables are read once in the
 * constructor, from the context theme or, when ThemeManager is active, from the theme manager.
 * newView inflates a row and caches its child views in an InboxViewHolder tag. bindView reuses
 * that holder for each cursor row, picking unread, selected or read backgrounds and text styles. A
 * row counts as selected when its thread id matches selectedThreadId. Every data-set change is
 * also reported to the optional InboxChangeCallback.
 */
package com.norlarel.tabtalk.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.QuickContactBadge;

import com.norlarel.tabtalk.R;
import com.norlarel.tabtalk.ui.theme.ThemeManager;
import com.norlarel.tabtalk.util.AttachmentUtil;
import com.norlarel.tabtalk.util.Conversation;
import com.norlarel.tabtalk.util.IntentFactory;
import com.norlarel.tabtalk.util.Preferences;
import com.norlarel.tabtalk.util.Recipient;
import com.norlarel.tabtalk.util.RecipientList;
import com.norlarel.tabtalk.util.SmileyParser;

public final class InboxAdapter extends android.support.v4.widget.ResourceCursorAdapter {
	/**
	 * Starts at -1 so that no row is selected; bindView compares it with each row's thread id.
	 */
	public long selectedThreadId = -1L;
	private InboxChangeCallback dataChangeCallback;

	private int readBackground;
	private int unreadBackground;
	private int selectedBackground;
	private Drawable thumbDrawable;
	private Drawable thumbMultiDrawable;
	private int countColor;
	private int draftColor;
	boolean multiSelect;

	/**
	 * The constructor reads entries 0 to 6 by position, so reordering them changes which value
	 * each field receives.
	 */
	private static final int[] attrIds = { R.attr.inboxItemBg, R.attr.inboxItemBgNew,
			R.attr.inboxItemBgSelected, R.attr.thumbDrawable, R.attr.thumbMultiDrawable,
			R.attr.inboxCountColor, R.attr.inboxDraftColor, R.attr.inboxNameStyle,
			R.attr.inboxDateStyle, R.attr.inboxMsgStyle, R.attr.inboxNameNewStyle,
			R.attr.inboxDateNewStyle, R.attr.inboxMsgNewStyle, };

	public InboxAdapter(final Context context) {
		super(context, R.layout.inbox_item, null, true);

		// With ThemeManager active, the same indexes are read from its attribute array instead of
		// the context theme.
		TypedArray arr = !ThemeManager.active
				? context.getTheme().obtainStyledAttributes(attrIds)
				: ThemeManager.instance.getAttributes();
		// Missing attributes fall back to the given defaults; getDrawable has no default and
		// yields null for a missing drawable.
		this.readBackground = arr.getResourceId(0, R.drawable.inbox_read_selector);
		this.unreadBackground = arr.getResourceId(1, R.drawable.inbox_unread_selector_light);
		this.selectedBackground = arr.getResourceId(2, R.drawable.inbox_selected_selector);
		this.thumbDrawable = arr.getDrawable(3);
		this.thumbMultiDrawable = arr.getDrawable(4);
		this.countColor = arr.getColor(5, 0x66333333);
		this.draftColor = arr.getColor(6, 0xFFFF4444);
		// arr must not be read after recycle.
		arr.recycle();
	}

	// creates the item view together with its view holder
	@Override
	public final View newView(Context context, Cursor cursor, ViewGroup parent) {
		// The superclass inflates inbox_item, so the findViewById lookups run once per row view,
		// not on every bind.
		final View v = super.newView(context, cursor, parent);
		InboxViewHolder holder = new InboxViewHolder();
		holder.itemView = v;
		holder.thumb = (QuickContactBadge)v.findViewById(R.id.inbox_item_thumb);
		holder.nameView = (TtTextView)v.findViewById(R.id.inbox_item_name);
		holder.dateView = (TtTextView)v.findViewById(R.id.inbox_item_date);
		holder.textView = (TtTextView)v.findViewById(R.id.inbox_item_text);
		holder.counterView = (TtTextView)v.findViewById(R.id.inbox_item_counter);
		v.setTag(holder);
		return v;
	}

	// fills the item view with the conversation at the cursor position
	@Override
	public final void bindView(View view, final Context context, final Cursor cursor) {
		// The tag comes from newView, so every bound view must have been created there.
		InboxViewHolder holder = (InboxViewHolder)view.getTag();
		Conversation convo = Conversation.fromCursor(context, cursor);
		// The thread id is cast to int before it is compared with the long selectedThreadId.
		final boolean isSelected = (int)convo.getThreadId() == selectedThreadId;

		int bg;
		// Selection takes precedence: an unread row that is selected gets the selected look and no
		// counter.
		if (convo.isUnread() && !isSelected) {
			bg = unreadBackground;
			// Without the theme manager, styles are given as attribute ids; with it, as attribute
			// names.
			if (!ThemeManager.active) {
				holder.nameView.setStyle(R.attr.inboxNameNewStyle);
				holder.textView.setStyle(R.attr.inboxMsgNewStyle);
				holder.dateView.setStyle(R.attr.inboxDateNewStyle);
			} else {
				holder.nameView.setStyle("inboxNameNewStyle");
				holder.textView.setStyle("inboxMsgNewStyle");
				holder.dateView.setStyle("inboxDateNewStyle");
			}

			holder.counterView.setVisibility(View.VISIBLE);
			TtTextView countView = holder.counterView;
			// For 3 unread messages the counter reads "3", coloured with countColor across its
			// whole length.
			String counterStr = Integer.toString(convo.getUnreadCount());
			SpannableStringBuilder counterSpan = new SpannableStringBuilder(counterStr);
			counterSpan.setSpan(new ForegroundColorSpan(countColor), 0, counterSpan.length(),
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			countView.setText(counterSpan);
		} else {
			bg = isSelected ? selectedBackground : readBackground;
			if (!ThemeManager.active) {
				holder.nameView.setStyle(R.attr.inboxNameStyle);
				holder.textView.setStyle(R.attr.inboxMsgStyle);
				holder.dateView.setStyle(R.attr.inboxDateStyle);
			} else {
				holder.nameView.setStyle("inboxNameStyle");
				holder.textView.setStyle("inboxMsgStyle");
				holder.dateView.setStyle("inboxDateStyle");
			}

			// The text is cleared as well as hidden, because a reused view may still show the
			// count of an earlier unread row.
			holder.counterView.setText(null);
			holder.counterView.setVisibility(View.GONE);
		}
		// The theme manager's lookup is given inbox_read_selector as a fallback; otherwise the
		// resource id is loaded directly.
		IntentFactory.setBackgroundDrawable(view,
				ThemeManager.active ? ThemeManager.instance.getDrawable(bg,
						R.drawable.inbox_read_selector) : mContext.getResources().getDrawable(bg));

		// setActivated exists only from Honeycomb on; the state is changed only when it differs
		// from isSelected.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			boolean activated = holder.itemView.isActivated();
			if (activated != isSelected) {
				holder.itemView.setActivated(!activated);
			}
		}

		holder.nameView.setText(convo.getRecipients().getDisplayNames());

		RecipientList recipients = convo.getRecipients();
		// A single recipient gets their avatar (thumbDrawable as the default) and a quick-contact
		// link by phone number; group threads show thumbMultiDrawable and clear the link.
		if (recipients.size() == 1) {
			Recipient contact = recipients.get(0);
			holder.thumb.setImageDrawable(contact.getAvatar(mContext, thumbDrawable));
			holder.thumb.assignContactFromPhone(contact.getNumber(), true);
		} else {
			holder.thumb.setImageDrawable(thumbMultiDrawable);
			holder.thumb.assignContactUri(null);
		}

		SpannableStringBuilder text;
		// A private inbox hides the message line; a draft shows the localized draft label in
		// draftColor; otherwise the snippet is shown with smileys added.
		if (Preferences.privateInbox) {
			text = null;
		} else if (convo.hasDraft()) {
			text = new SpannableStringBuilder(mContext.getString(R.string.draft));
			text.setSpan(new ForegroundColorSpan(draftColor), 0, text.length(),
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		} else {
			text = SmileyParser.getInstance().addSmileys(convo.getSnippet());
		}
		holder.textView.setText(text);

		final long date = convo.getDate();
		holder.dateView.setText(AttachmentUtil.formatDate(mContext, date));
	}

	public final void setChangeCallback(InboxChangeCallback callback) {
		this.dataChangeCallback = callback;
	}

	public final void setMultiSelect(final boolean multiSelect) {
		this.multiSelect = multiSelect;
	}

	@Override
	public final void notifyDataSetChanged() {
		// The superclass notifies its observers first, then the callback runs.
		super.notifyDataSetChanged();
		if (this.dataChangeCallback != null) {
			this.dataChangeCallback.onInboxChanged();
		}
	}

}
