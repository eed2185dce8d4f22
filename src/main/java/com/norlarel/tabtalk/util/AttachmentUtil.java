/*
 * Static helpers around messages and attachments: date formatting, file naming, picking and
 * loading attachments, exporting them to the downloads folder, thumbnails and opening them in a
 * viewer. Attachments are kept as files in the app's private storage; loadAttachment names them,
 * and copyToSdCard, the thumbnail methods and openAttachment find them by that name through
 * getFileStreamPath. The pick methods all use request code 100, so the fragment cannot tell them
 * apart by code.
 */
package com.norlarel.tabtalk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.text.style.URLSpan;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.norlarel.tabtalk.R;
import com.norlarel.tabtalk.data.MediaSource;
import com.norlarel.tabtalk.data.model.Attachment;
import com.norlarel.tabtalk.ui.AttachmentEditor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Helpers for messages and their attachments.
 */
public final class AttachmentUtil
{
	/** A message's time: the hour for today, the day for this year, the full date before. */
	public static String formatDate(Context context, long when)
	{
		// Every format uses abbreviated names, and noon and midnight print as times, not words.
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
		// Example: for path "d/a" and ext "jpg", d/a.jpg is tried first, then d/a-1.jpg, d/a-2.jpg
		// and so on, until a name does not exist.
		for (int i = 1; file.exists(); i++) {
			file = new File(path + "-" + i + "." + ext);
		}
		return file;
	}

	/** The phone's own number as the SIM knows it, or null. */
	public static String getPhoneNumber(Context context)
	{
		try {
			// getLine1Number may give null when the number is unknown; the catch covers a missing
			// phone-state permission.
			return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
		} catch (SecurityException e) {
			return null;
		}
	}

	public static boolean isValidNumber(String number)
	{
		// Separators are stripped first, so "12-34" is tested as "1234"; null gives false without
		// a lookup.
		return number != null && PhoneNumberUtils.isGlobalPhoneNumber(PhoneNumberUtils.stripSeparators(number));
	}

	/** Asks for a picture from the gallery; the result comes back under request 100. */
	public static void pickPhoto(Fragment fragment)
	{
		pick(fragment, "image/*");
	}

	public static void pickImage(Fragment fragment)
	{
		pick(fragment, "image/*");
	}

	/** Any file; it comes back under request 100 like a picture. */
	public static void pickOtherAttachment(Fragment fragment)
	{
		pick(fragment, "*/*");
	}

	private static void pick(Fragment fragment, String type)
	{
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType(type).addCategory(Intent.CATEGORY_OPENABLE);
		// Wraps the request in a chooser with no title; the result reaches the fragment's
		// onActivityResult.
		fragment.startActivityForResult(Intent.createChooser(intent, null), 100);
	}

	/**
	 * Needs the fragment's view, so it works only while that view exists.
	 */
	public static void removeAttachment(Fragment fragment)
	{
		((AttachmentEditor) fragment.getView().findViewById(R.id.attachment_editor)).setAttachment(null, null);
	}

	/**
	 * Reads the file at uri (off the UI thread) into a private file, and hands it to the editor on
	 * the handler's thread.
	 */
	public static void loadAttachment(final Context context, Uri uri, Handler handler, final AttachmentEditor editor)
	{
		try {
			// Overrides loadContent to take the MIME type straight from the content resolver.
			final MediaSource source = new MediaSource(context, uri) {
				@Override
				protected void loadContent(Context ctx, Uri contentUri)
				{
					mimeType = ctx.getContentResolver().getType(contentUri);
				}
			};
			InputStream in = context.getContentResolver().openInputStream(uri);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				copy(in, out);
			} finally {
				in.close();
			}
			// the message that is sent takes the attachment from this private file
			String name = "attachment_" + System.currentTimeMillis();
			// The current time in milliseconds keeps names apart between loads.
			OutputStream file = context.openFileOutput(name, Context.MODE_PRIVATE);
			try {
				file.write(out.toByteArray());
			} finally {
				file.close();
			}
			// The Attachment carries the bytes and the private file's name, which the later
			// helpers use to find the file.
			final Attachment attachment = new Attachment(out.toByteArray(), source.getMimeType(), name);
			// Posting keeps editor calls on the handler's thread, while this method may block on
			// reading and writing.
			handler.post(new Runnable() {
				public void run()
				{
					editor.setAttachment(source, attachment);
				}
			});
		} catch (IOException | RuntimeException e) {
			// Any IOException or RuntimeException from the steps above ends here, and the editor
			// is left as it was.
			handler.post(new Runnable() {
				public void run()
				{
					Toast.makeText(context, "Unable to load attachment", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/** The attachment's type and size, and whether it is too large for an MMS. */
	public static void showError(Activity activity, String type, int size)
	{
		// The size is rounded up to whole KB: 1 byte gives 1 KB, and 1025 bytes give 2 KB.
		String message = type + ", " + (size + 1023) / 1024 + " KB";
		if (size > MmsSettings.getMmsSize()) {
			// The limit is divided with rounding down, unlike the size above.
			message += "\nLarger than the MMS limit of " + MmsSettings.getMmsSize() / 1024 + " KB";
		}
		new AlertDialog.Builder(activity).setTitle("Attachment").setMessage(message).setPositiveButton("Ok", null).show();
	}

	/** The details of a message from MessageDatabase.getMessage. */
	public static String getMessageDetails(Context context, Cursor cursor)
	{
		// Box 1 reads as received (From, Received); any other box reads as sent (To, Sent).
		int box = cursor.getInt(cursor.getColumnIndex("type"));
		String type = cursor.getString(cursor.getColumnIndex("ct"));
		// A null or empty "ct" column means a plain SMS.
		StringBuilder details = new StringBuilder("Type: ").append(type == null || type.isEmpty() ? "SMS" : "MMS (" + type + ")");
		details.append(box == 1 ? "\nFrom: " : "\nTo: ").append(cursor.getString(cursor.getColumnIndex("number")));
		details.append(box == 1 ? "\nReceived: " : "\nSent: ").append(DateUtils.formatDateTime(context,
				cursor.getLong(cursor.getColumnIndex("date")), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR));
		// Closes the caller's cursor, so it cannot be used after this call.
		cursor.close();
		return details.toString();
	}

	/** Copies a message's private attachment file into the public downloads. */
	public static boolean copyToSdCard(Context context, String file, String type)
	{
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
		// Example: file attachment_5 of type image/png goes to the downloads folder as
		// attachment_5.png, or as attachment_5-1.png when that name exists; a type with no known
		// extension gets .dat.
		File dest = uniqueFile(dir + "/" + file, ext == null ? "dat" : ext);
		try {
			// The mkdirs result is not checked; a folder that could not be made surfaces as the
			// FileOutputStream's exception.
			dir.mkdirs();
			InputStream in = new FileInputStream(context.getFileStreamPath(file));
			OutputStream out = new FileOutputStream(dest);
			try {
				copy(in, out);
			} finally {
				in.close();
				out.close();
			}
		} catch (IOException | NullPointerException e) {
			return false;
		}
		// Tells the media scanner about the new file, so it shows up in media and download lists.
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(dest)));
		return true;
	}

	private static void copy(InputStream in, OutputStream out) throws IOException
	{
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
	}

	/** A private image file scaled down to about size pixels on its longer side, or null. */
	public static Bitmap getImageThumbnail(Context context, String file, float size)
	{
		String path = context.getFileStreamPath(file).getPath();
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode reads only the image's size, not its pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int longer = Math.max(options.outWidth, options.outHeight);
		options.inJustDecodeBounds = false;
		// Example: a longer side of 4000 pixels with size 1000 gives inSampleSize 4; the decoder
		// rounds other values down to a power of two, so the result can be larger than size.
		options.inSampleSize = Math.max(1, (int) (longer / size));
		return BitmapFactory.decodeFile(path, options);
	}

	public static Bitmap getVideoThumbnail(Context context, String file)
	{
		// MINI_KIND asks for the smaller thumbnail; the result is null when the video cannot be
		// read.
		return ThumbnailUtils.createVideoThumbnail(context.getFileStreamPath(file).getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
	}

	public static ArrayList<String> extractUris(URLSpan[] spans)
	{
		ArrayList<String> urls = new ArrayList<String>();
		for (URLSpan span : spans) {
			urls.add(span.getURL());
		}
		return urls;
	}

	/** Opens a message's private attachment file in the app that views its type. */
	public static void openAttachment(Context context, String file, String type)
	{
		// The authority is the package name plus ".mms", which must match a FileProvider that the
		// app declares for its private files.
		Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".mms", context.getFileStreamPath(file));
		Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, type)
				.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (android.content.ActivityNotFoundException e) {
			Toast.makeText(context, "No app can open " + type, Toast.LENGTH_SHORT).show();
		}
	}
}
