/*
 * Holds the MMS size and image limits as class-wide values that start from fixed defaults. update
 * overwrites them from the carrier config, and the setters store any value a caller passes in. The
 * two XML helpers move an XmlPullParser forward to the next start tag, skipping text and end tags.
 */
package com.norlarel.tabtalk.util;

import android.content.Context;
import android.os.Bundle;
import android.telephony.SmsManager;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * The MMS limits: the largest message and picture the carrier takes. The phone reads them from
 * its carrier settings and sends them to the tablet, which keeps them.
 */
public final class MmsSettings
{
	/**
	 * Defaults until update or a setter runs: 300 * 1024 = 307200 bytes, 480 high and 640 wide.
	 */
	private static int mmsSize = 300 * 1024;
	private static int mmsHeight = 480;
	private static int mmsWidth = 640;

	/** Reads the limits from the phone's carrier settings; a missing value keeps the current one. */
	public static void update(Context context)
	{
		Bundle config;
		try {
			config = SmsManager.getDefault().getCarrierConfigValues();
		} catch (RuntimeException e) {
			// Any runtime failure counts as having no config, which keeps all three current
			// values.
			config = null;
		}
		if (config != null) {
			// The current value is the default for getInt, so a key missing from the bundle leaves
			// that limit unchanged.
			mmsSize = config.getInt(SmsManager.MMS_CONFIG_MAX_MESSAGE_SIZE, mmsSize);
			mmsHeight = config.getInt(SmsManager.MMS_CONFIG_MAX_IMAGE_HEIGHT, mmsHeight);
			mmsWidth = config.getInt(SmsManager.MMS_CONFIG_MAX_IMAGE_WIDTH, mmsWidth);
		}
	}

	public static int getMmsSize()
	{
		return mmsSize;
	}

	public static int getMmsHeight()
	{
		return mmsHeight;
	}

	public static int getMmsWidth()
	{
		return mmsWidth;
	}

	public static void setMmsSize(int size)
	{
		mmsSize = size;
	}

	public static void setMmsHeight(int height)
	{
		mmsHeight = height;
	}

	public static void setMmsWidth(int width)
	{
		mmsWidth = width;
	}

	/** Moves to the document's first tag, which must be the given one. */
	public static void enterTag(XmlPullParser parser, String tag) throws XmlPullParserException, IOException
	{
		int type;
		do {
			type = parser.next();
		} while (type != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT);
		// Reaching the end without a start tag also throws. At the end of the document getName
		// returns null, so the message then shows null.
		if (type != XmlPullParser.START_TAG || !tag.equals(parser.getName())) {
			throw new XmlPullParserException("Expected <" + tag + "> but found " + parser.getName());
		}
	}

	/** Moves to the next start tag, or to the end of the document. */
	public static void nextTag(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		int type;
		// Unlike enterTag, this never checks the name and never throws at the end. A loop must
		// test the parser's event type for END_DOCUMENT to stop.
		do {
			type = parser.next();
		} while (type != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT);
	}
}
