/*
 * Writes SMS rows from the app's message database as an XML file in the public Downloads
 * directory. exportSms builds the file name from pathPrefix through AttachmentUtil.uniqueFile. It
 * then streams one sms element per cursor row inside a smses root. Type and status ints are
 * translated through MessageDatabase maps, and contact names come from Recipient. The cursor and
 * writers are closed in finally, even if serialization throws.
 */
package com.norlarel.tabtalk.data;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.text.format.DateUtils;
import android.util.Xml;

import com.norlarel.tabtalk.util.AttachmentUtil;
import com.norlarel.tabtalk.util.MessageDatabase;
import com.norlarel.tabtalk.util.Recipient;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public final class SmsXmlExporter {

	public static void exportSms(Context context, String pathPrefix)
			throws IOException
	{
		File storageDirectory = Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_DOWNLOADS);
		storageDirectory.mkdirs();

		File file = AttachmentUtil.uniqueFile(storageDirectory + "/" + pathPrefix,
				"xml");

		// pathPrefix may contain slashes, so the file's own parent can differ from Downloads and
		// is checked separately.
		File parentFile = file.getParentFile();
		if (!parentFile.exists()) {
			if (!parentFile.mkdirs()) {
				// If that directory cannot be made, the method returns without writing anything or
				// reporting an error.
				return;
			}
		}
		
		FileOutputStream os = new FileOutputStream(file);
		BufferedWriter writer = new BufferedWriter(new FileWriter(file));

		// Selects only rows whose type is one of the three listed values and whose ct column is
		// null.
		Cursor cursor = MessageDatabase.queryMessages(
				"(type=1 OR type=2 OR type=4) AND ct IS NULL");
		try {
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(writer);
	
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "smses");
			// The count is read before iterating, so it matches the number of sms elements
			// written.
			serializer.attribute("", "count", Integer.toString(cursor.getCount()));
	
			while (cursor.moveToNext()) {
				serializer.startTag("", "sms");
				serializer.attribute("", "protocol", "0");
				String address = cursor.getString(cursor.getColumnIndex("number"));
				serializer.attribute("", "address", address);
				long date = cursor.getLong(cursor.getColumnIndex("date"));
				serializer.attribute("", "date", Long.toString(date));
				int types = cursor.getInt(cursor.getColumnIndex("type"));
				serializer.attribute("", "type", MessageDatabase.TYPE_MAP.get(types).toString());
				serializer.attribute("", "subject", "null");
				serializer.attribute("", "body", cursor.getString(cursor.getColumnIndex("text")));
				serializer.attribute("", "toa", "null");
				serializer.attribute("", "sc_toa", "null");
				serializer.attribute("", "service_center", "null");
				serializer.attribute("", "read", "1");
				int status = cursor.getInt(cursor.getColumnIndex("status"));
				serializer.attribute("", "status", MessageDatabase.STATUS_MAP.get(status).toString());
				serializer.attribute("", "locked", "0");
				// The same millisecond date is formatted with the flags defined below.
				serializer.attribute("", "readable_date", DateUtils.formatDateTime(context, date, SMS_DATE_TIME_FORMAT_FLAGS));
				serializer.attribute("", "contact_name", Recipient.get(address, true).getName());
				serializer.endTag("", "sms");
			}
	
			serializer.endTag("", "smses");
			serializer.endDocument();
		}
		finally  {
			if (cursor != null) {
				cursor.close();
			}
			// Close failures are swallowed so they cannot replace an exception thrown from the try
			// body.
			try {
				writer.close();
				os.close();
			} catch (IOException e) {}
		}
	}

	/**
	 * Gives an abbreviated date and time with the year and capitalized AM/PM, showing noon and
	 * midnight as clock times.
	 */
	private static final int SMS_DATE_TIME_FORMAT_FLAGS =
			DateUtils.FORMAT_ABBREV_ALL |
			DateUtils.FORMAT_NO_NOON_MIDNIGHT |
			DateUtils.FORMAT_CAP_AMPM |
			DateUtils.FORMAT_SHOW_YEAR |
			DateUtils.FORMAT_SHOW_DATE |
			DateUtils.FORMAT_SHOW_TIME;

}
