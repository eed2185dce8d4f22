/*
 * Backs a contact search list over phone-number rows from the contacts provider.
 * runQueryOnBackgroundThread turns the typed text into GLOB patterns on names and normalized
 * numbers; newView wires each row's click listeners, and bindView fills the name, labelled number
 * and avatar. Both row listeners read the raw number back from view tags and hand it to the
 * ConvoSelectionListener. Avatars come from an LRU cache keyed by contact id, and a
 * ContactPhotoLoader is started for each miss.
 */
package com.norlarel.tabtalk.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.QuickContactBadge;
import android.widget.TextView;

import com.norlarel.tabtalk.CallLogAdapter;
import com.norlarel.tabtalk.R;

public final class ContactSearchAdapter extends android.support.v4.widget.ResourceCursorAdapter {
	/**
	 * bindView reads by position: 1 number, 2 type, 3 custom label, 4 name, 5 contact id; keep
	 * this order in step with it.
	 */
	private static final String PROJECTION[] = {
		"_id", "data1", "data2", "data3", "display_name", "contact_id"
	};
	/**
	 * Holds at most 50 photos, counted by entry.
	 */
	android.support.v4.util.LruCache<Long, Drawable> photoCache;
	Drawable defaultPhoto;
	ConvoSelectionListener callback;
	private ContentResolver resolver;
	private final View.OnClickListener primaryActionListener = new ContactSelectListener(this);
	private final View.OnClickListener dialClickListener = new DialClickListener(this);

	final Context context;

	/**
	 * Sets no resolver or callback; it is reached only through the public constructor, which sets
	 * both.
	 */
	private ContactSearchAdapter(Context context) {
		super(context, R.layout.contacts_search_item, null, 0);
		this.context = context;
		photoCache = new android.support.v4.util.LruCache<Long, Drawable>(50);
		// Shown on a badge whenever the contact's photo is not cached.
		defaultPhoto = mContext.getResources().getDrawable(R.drawable.ic_contact_picture_holo_dark);
	}

	/** Drops the cached photos; the caller drops the cursor first. */
	public final void release() {
		photoCache.evictAll();
	}

	public ContactSearchAdapter(Context context, ConvoSelectionListener callback) {
		this(context);
		this.callback = callback;
		resolver = mContext.getContentResolver();
	}

	public final Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		Cursor cursor = null;
		Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		String selection;
		// Null or one-character input lists every phone row sorted by name; the String "~" gives a
		// null cursor instead.
		if (constraint == null || constraint.length() < 2) {
			if (!"~".equals(constraint))
				cursor = resolver.query(uri, PROJECTION, null, null, "display_name ASC");
			return cursor;
		}
		StringBuilder pattern = new StringBuilder();
		// Each ISO digit 0-9 indexes this array, so it needs at least ten entries.
		String t9[] = mContext.getResources().getStringArray(R.array.t9);
		pattern.append('*');
		for (int i = 0; i < constraint.length(); i++) {
			char c = constraint.charAt(i);
			if (PhoneNumberUtils.isISODigit(c)) {
				pattern.append(t9[c - '0']);
				continue;
			}
			// Hyphens are dropped and other characters copied, so "a-b" becomes "*ab*".
			if (c != '-')
				pattern.append(c);
		}

		pattern.append('*');
		String query = constraint.toString();
		String[] selectionArgs;
		if (constraint.length() < 2) {
			selection = "(display_name GLOB ?)";
			selectionArgs = new String[] {
				pattern.toString()
			};
		}
		else {
			// The second GLOB matches the typed text, stripped of separators, anywhere in a
			// normalized number: "555-12" gives "*55512*" on API 11 and later; before API 11 the
			// stripped text is also reversed.
			selection = "(display_name GLOB ?) OR raw_contact_id IN (SELECT raw_contact_id  FROM phone_lookup WHERE normalized_number GLOB ?)";
			selectionArgs = new String[] {
				pattern.toString(),
				"*" + (Build.VERSION.SDK_INT < 11 ? PhoneNumberUtils
						.getStrippedReversed(query) : PhoneNumberUtils.stripSeparators(query)) + "*"
			};
		}

		return resolver.query(uri, PROJECTION, selection, selectionArgs, "display_name ASC");
	}

	public final View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = super.newView(context, cursor, parent);
		ComposeRowViews views = new ComposeRowViews();
		views.rootView = view.findViewById(R.id.primary_action_view);
		views.avatarBadge = (QuickContactBadge)view.findViewById(R.id.thumb);
		views.nameText = (TextView)view.findViewById(R.id.name);
		views.numberText = (TextView)view.findViewById(R.id.number);
		views.actionButton = (ImageButton)view.findViewById(R.id.dial_button);
		// Listeners are set once per row here; bindView only swaps the tags they read.
		views.actionButton.setOnClickListener(dialClickListener);
		views.rootView.setOnClickListener(primaryActionListener);
		view.setTag(views);
		return view;
	}

	public final void bindView(View view, Context context, Cursor cursor) {
		ComposeRowViews views = (ComposeRowViews)view.getTag();
		String number = cursor.getString(1);
		CharSequence numberText = number;
		String name = cursor.getString(4);
		views.nameText.setText(name);
		views.avatarBadge.assignContactFromPhone(number, true);
		// Tags get the raw number before the labelled text replaces numberText; both click
		// listeners cast the tag to String.
		views.actionButton.setTag(numberText);
		views.rootView.setTag(numberText);
		int type = cursor.getInt(2);
		// getTypeLabel uses column 3 for a custom type; boldPrefix then bolds that many leading
		// characters, e.g. "Work" in "Work 555".
		CharSequence typeLabel = ContactsContract.CommonDataKinds.Phone.getTypeLabel(mContext.getResources(), type, cursor.getString(3));
		if (typeLabel != null)
			numberText = CallLogAdapter.boldPrefix(typeLabel + " " + number, typeLabel.length());
		views.numberText.setText(numberText);
		Long contactId = cursor.getLong(5);
		// The badge is tagged with the newest contact id before any loader starts for it.
		views.avatarBadge.setTag(contactId);
		QuickContactBadge badge = views.avatarBadge;
		Drawable drawable = photoCache.get(contactId);
		if (drawable != null) {
			badge.setImageDrawable(drawable);
		}
		else {
			// A miss shows the default picture at once and starts a background load of this
			// contact's photo.
			badge.setImageDrawable(defaultPhoto);
			(new ContactPhotoLoader(this, badge, contactId)).execute(contactId);
		}
	}
}
