package com.norlarel.tabtalk.util;

import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;

import java.io.File;

/**
 * Helpers for messages and their attachments.
 */
public final class AttachmentUtil
{
	/** A message's time: the hour for today, the day for this year, the full date before. */
	public static String formatDate(Context context, long when)
	{
		int flags = DateUtils.FORMAT_NO_NOON_MIDNIGHT | DateUtils.FORMAT_ABBREV_ALL;
		if (DateUtils.isToday(when)) {
			flags |= DateUtils.FORMAT_SHOW_TIME;
		} else if (new java.util.Date(when).getYear() == new java.util.Date().getYear()) {
			flags |= DateUtils.FORMAT_SHOW_DATE;
		} else {
			flags |= DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NUMERIC_DATE;
		}
		return DateUtils.formatDateTime(context, when, flags);
	}

	/** The file path.ext, or path-1.ext, path-2.ext ... for the first name that is not taken. */
	public static File uniqueFile(String path, String ext)
	{
		File file = new File(path + "." + ext);
		for (int i = 1; file.exists(); i++) {
			file = new File(path + "-" + i + "." + ext);
		}
		return file;
	}

	/** The phone's own number as the SIM knows it, or null. */
	public static String getPhoneNumber(Context context)
	{
		try {
			return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
		} catch (SecurityException e) {
			return null;
		}
	}

	public static boolean isValidNumber(String number)
	{
		return number != null && PhoneNumberUtils.isGlobalPhoneNumber(PhoneNumberUtils.stripSeparators(number));
	}
}
