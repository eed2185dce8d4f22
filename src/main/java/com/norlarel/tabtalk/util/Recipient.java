/*
 * Turns a phone number into a Recipient with the matching contact's id, name, stored number and
 * type label. The contact is looked up on first request and kept in a class-wide cache keyed by
 * the raw number. init must run first: without its application context, lookups are skipped, and
 * the resulting unnamed Recipient is cached too. release and shutdown both empty the cache and
 * drop the profile. The contact photo is read lazily, at most once per Recipient.
 */
package com.norlarel.tabtalk.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;
import android.text.TextUtils;

import java.io.InputStream;
import java.util.HashMap;

/**
 * A phone number and the contact it belongs to, looked up once and kept in a cache that the app's
 * start sets up (init) and that is dropped when the mode changes (release) or the contacts are
 * reloaded (shutdown), so that the next lookups read the contacts again.
 */
public final class Recipient
{
	private static final String[] LOOKUP_COLUMNS = { PhoneLookup._ID, PhoneLookup.DISPLAY_NAME,
			PhoneLookup.NUMBER, PhoneLookup.TYPE, PhoneLookup.LABEL };

	/**
	 * Keyed by the number exactly as given, so "5551234" and "555-1234" are looked up and cached
	 * separately.
	 */
	private static final HashMap<String, Recipient> cache = new HashMap<String, Recipient>();
	/**
	 * The application context set by init; null until init runs.
	 */
	private static Context context;
	private static Recipient self;

	private final String number;
	private String name;
	private String matchedNumber;
	private CharSequence label;
	/**
	 * -1 means no contact matched; hasUri and getUri test for it.
	 */
	private long contactId = -1;
	private Drawable avatar;
	private boolean avatarLoaded;

	private Recipient(String number)
	{
		this.number = number;
		// Starts as the given number and is replaced only when the contact row has a non-empty
		// number.
		this.matchedNumber = number;
	}

	public static synchronized void init(Context ctx)
	{
		context = ctx.getApplicationContext();
	}

	public static synchronized void release()
	{
		cache.clear();
		self = null;
	}

	public static synchronized void shutdown()
	{
		release();
	}

	/**
	 * The recipient for a number, from the cache or looked up in the contacts. The lookup runs at
	 * once whether or not the caller may block.
	 */
	public static synchronized Recipient get(String number, boolean canBlock)
	{
		// A null number is cached under an empty-string key, and its Recipient keeps a null
		// number.
		String key = number == null ? "" : number;
		Recipient recipient = cache.get(key);
		if (recipient == null) {
			recipient = new Recipient(number);
			// The contacts query runs inside this synchronized method, so other callers wait until
			// it finishes.
			recipient.lookup();
			// Cached even when nothing matched, so an unknown number is not queried again until
			// release.
			cache.put(key, recipient);
		}
		return recipient;
	}

	/** The user's own profile. */
	public static synchronized Recipient getSelf()
	{
		if (self == null) {
			// Created once and kept even when the profile query finds nothing or init has not run.
			// It is only read again after release resets self.
			self = new Recipient(null);
			Context ctx = context;
			if (ctx != null) {
				Cursor c = query(ctx, ContactsContract.Profile.CONTENT_URI,
						new String[] { ContactsContract.Profile._ID, ContactsContract.Profile.DISPLAY_NAME });
				if (c != null) {
					try {
						if (c.moveToFirst()) {
							self.contactId = c.getLong(0);
							self.name = c.getString(1);
						}
					} finally {
						c.close();
					}
				}
			}
		}
		return self;
	}

	/** "Name <number>" for a contact with a name, else the number alone. */
	public static String formatNameAndNumber(String name, String number)
	{
		// Example: ("Office", "555") gives "Office <555>", while ("555", "555") and (null, "555")
		// give "555".
		if (TextUtils.isEmpty(name) || name.equals(number)) {
			return number;
		}
		return name + " <" + number + ">";
	}

	private void lookup()
	{
		Context ctx = context;
		// Without a context or a number, the Recipient keeps no contact, and contactId stays -1.
		if (ctx == null || TextUtils.isEmpty(number)) {
			return;
		}
		Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
		Cursor c = query(ctx, uri, LOOKUP_COLUMNS);
		if (c == null) {
			return;
		}
		try {
			// When several contacts share the number, only the first row returned is used.
			if (c.moveToFirst()) {
				contactId = c.getLong(0);
				name = c.getString(1);
				if (!TextUtils.isEmpty(c.getString(2))) {
					matchedNumber = c.getString(2);
				}
				// getTypeLabel turns the type code into display text, and uses the custom label
				// when the type is custom.
				label = ContactsContract.CommonDataKinds.Phone.getTypeLabel(ctx.getResources(), c.getInt(3),
						c.getString(4));
			}
		} finally {
			c.close();
		}
	}

	private static Cursor query(Context ctx, Uri uri, String[] projection)
	{
		try {
			// Returns null both when the query throws and when the provider itself returns null,
			// so every caller checks for null.
			return ctx.getContentResolver().query(uri, projection, null, null, null);
		} catch (RuntimeException e) {
			// no contacts provider, or no permission to read it
			return null;
		}
	}

	public String getNumber()
	{
		return number;
	}

	/** The number as the contacts store it, which groups the calls of one contact. */
	public String getMatchedNumber()
	{
		return matchedNumber;
	}

	/** The contact's name, or the number for an unknown one. */
	public String getName()
	{
		if (!TextUtils.isEmpty(name)) {
			return name;
		}
		// Never null: an unknown contact falls back to the number, and a null number to an empty
		// string.
		return number == null ? "" : number;
	}

	/** The phone type's label (Mobile, Work ...), or null for an unknown number. */
	public CharSequence getLabel()
	{
		return label;
	}

	public boolean hasUri()
	{
		return contactId >= 0;
	}

	public Uri getUri()
	{
		return hasUri() ? ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId) : null;
	}

	/** The contact's photo, or the given default when it has none. */
	public synchronized Drawable getAvatar(Context ctx, Drawable defaultValue)
	{
		if (!avatarLoaded && hasUri()) {
			// Set before the attempt, so a missing photo or a failure is not retried for this
			// Recipient.
			avatarLoaded = true;
			try {
				InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(ctx.getContentResolver(), getUri());
				if (in != null) {
					try {
						BitmapDrawable photo = new BitmapDrawable(ctx.getResources(), in);
						// A stream that cannot be decoded gives a BitmapDrawable with a null
						// bitmap, which counts as no photo.
						avatar = photo.getBitmap() != null ? photo : null;
					} finally {
						in.close();
					}
				}
			} catch (Exception e) {
				// Any failure while opening or decoding makes the given default the result.
				avatar = null;
			}
		}
		return avatar != null ? avatar : defaultValue;
	}
}
