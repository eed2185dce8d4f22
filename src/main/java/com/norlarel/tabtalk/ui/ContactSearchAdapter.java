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

import com.norlarel.tabtalk.CallLogAdapter2;
import com.norlarel.tabtalk.R;

/**
 * Searches phone contacts by name, using digit-to-letter patterns, and by number.
 */
public final class ContactSearchAdapter extends android.support.v4.widget.ResourceCursorAdapter {
	private static final String PROJECTION[] = {
		"_id", "data1", "data2", "data3", "display_name", "contact_id"
	};
	android.support.v4.util.LruCache photoCache;
	Drawable defaultPhoto;
	ConvoSelectionListener callback;
	private ContentResolver resolver;
	private final View.OnClickListener primaryActionListener = new ContactSelectListener(this);
	private final View.OnClickListener dialClickListener = new DialClickListener(this);

	final Context context;

	private ContactSearchAdapter(Context context) {
		super(context, R.layout.contacts_search_item, null, 0);
		this.context = context;
		photoCache = new android.support.v4.util.LruCache(50);
		defaultPhoto = mContext.getResources().getDrawable(R.drawable.ic_contact_picture_holo_dark);
	}

	/** Drops the cached photos; the caller drops the cursor first. */
	public final void release() {
		photoCache.evictAll();
	}

	public ContactSearchAdapter(Context context, ConvoSelectionListener convoselectionlistener) {
		this(context);
		callback = convoselectionlistener;
		resolver = mContext.getContentResolver();
	}

	public final Cursor runQueryOnBackgroundThread(CharSequence charsequence) {
		Object obj = null;
		Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		String s;
		// Queries shorter than two characters list every phone entry, except a lone String "~",
		// which returns null.
		if (charsequence == null || charsequence.length() < 2) {
			if (!"~".equals(charsequence))
				obj = resolver.query(uri, PROJECTION, null, null, "display_name ASC");
			return ((Cursor) (obj));
		}
		StringBuilder stringbuilder = new StringBuilder();
		String as[] = mContext.getResources().getStringArray(R.array.t9);
		stringbuilder.append('*');
		for (int i = 0; i < charsequence.length(); i++) {
			char c = charsequence.charAt(i);
			// Each digit is replaced by its entry in R.array.t9 (index c - '0', so the array needs
			// 10 entries). Dashes are dropped and other characters are kept. For example, "23"
			// becomes "*" + t9[2] + t9[3] + "*".
			if (PhoneNumberUtils.isISODigit(c)) {
				stringbuilder.append(as[c - 48]);
				continue;
			}
			if (c != '-')
				stringbuilder.append(c);
		}

		stringbuilder.append('*');
		String s1 = charsequence.toString();
		String[] selectionArgs;
		if (charsequence.length() < 2) {
			s = "(display_name GLOB ?)";
			selectionArgs = new String[] {
				stringbuilder.toString()
			};
		}
		else {
			s = "(display_name GLOB ?) OR raw_contact_id IN (SELECT raw_contact_id  FROM phone_lookup WHERE normalized_number GLOB ?)";
			selectionArgs = new String[] {
				stringbuilder.toString(),
				"*" + (Build.VERSION.SDK_INT < 11 ? PhoneNumberUtils
						.getStrippedReversed(s1) : PhoneNumberUtils.stripSeparators(s1)) + "*"
			};
		}

		return resolver.query(uri, PROJECTION, s, selectionArgs, "display_name ASC");
	}

	public final View newView(Context context, Cursor cursor, ViewGroup viewgroup) {
		View view = super.newView(context, cursor, viewgroup);
		ComposeRowViews composerowviews = new ComposeRowViews();
		// The holder is kept in the view tag, and bind relies on it being set here.
		composerowviews.rootView = view.findViewById(R.id.primary_action_view);
		composerowviews.avatarBadge = (QuickContactBadge)view.findViewById(R.id.thumb);
		composerowviews.nameText = (TextView)view.findViewById(R.id.name);
		composerowviews.numberText = (TextView)view.findViewById(R.id.number);
		composerowviews.actionButton = (ImageButton)view.findViewById(R.id.dial_button);
		composerowviews.actionButton.setOnClickListener(dialClickListener);
		composerowviews.rootView.setOnClickListener(primaryActionListener);
		view.setTag(composerowviews);
		return view;
	}

	public final void bindView(View view, Context context, Cursor cursor) {
		ComposeRowViews composerowviews = (ComposeRowViews)view.getTag();
		// Column indices follow PROJECTION: 1 number, 2 type, 3 label, 4 display name, 5 contact
		// id.
		String s = cursor.getString(1);
		CharSequence s1 = s;
		String s2 = cursor.getString(4);
		composerowviews.nameText.setText(s2);
		composerowviews.avatarBadge.assignContactFromPhone(s, true);
		// Tags get the raw number before the labelled text replaces s1; both click listeners cast
		// the tag to String.
		composerowviews.actionButton.setTag(s1);
		composerowviews.rootView.setTag(s1);
		int i = cursor.getInt(2);
		CharSequence charsequence = ContactsContract.CommonDataKinds.Phone.getTypeLabel(mContext.getResources(), i, cursor.getString(3));
		if (charsequence != null)
			s1 = CallLogAdapter2.boldPrefix((new StringBuilder(String.valueOf(charsequence))).append(" ").append(s).toString(), charsequence.length());
		composerowviews.numberText.setText(s1);
		Long long1 = cursor.getLong(5);
		// Tags the badge with this row's contact id, since recycled rows change which contact the
		// badge shows.
		composerowviews.avatarBadge.setTag(long1);
		QuickContactBadge quickcontactbadge = composerowviews.avatarBadge;
		Drawable drawable = (Drawable)photoCache.get(long1);
		// On a cache miss, the default photo shows while ContactPhotoLoader fetches by contact id.
		if (drawable != null) {
			quickcontactbadge.setImageDrawable(drawable);
		}
		else {
			quickcontactbadge.setImageDrawable(defaultPhoto);
			(new ContactPhotoLoader(this, quickcontactbadge, long1)).execute(long1);
		}
	}
}
