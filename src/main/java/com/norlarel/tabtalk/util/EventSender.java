/*
 * Sends one stored MMS through the platform SmsManager. The PDU is loaded by its URI, encoded to
 * bytes, written to a cache file and handed over as a FileProvider URI. The outcome goes to the
 * broadcast PendingIntent built first. The system fires it after the send, or the catch block
 * fires it with an I/O error code when preparation fails.
 */
package com.norlarel.tabtalk.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.telephony.SmsManager;

import com.google.android.mms.MmsException;
import com.google.android.mms.pdu.PduComposer;
import com.google.android.mms.pdu.PduPersister;
import com.google.android.mms.pdu.SendReq;
import com.norlarel.tabtalk.event.ApnNotFoundException;
import com.norlarel.tabtalk.event.ApnSettings;
import com.norlarel.tabtalk.event.CallEventRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Hands an MMS that MessageDatabase stored to the phone's MMS service. Its result comes back as
 * TRANSACTION_COMPLETED_ACTION with the phone's and the tablet's ids, which CallEventTracker
 * passes to the service.
 */
public final class EventSender
{
	/**
	 * Must match the app's FileProvider authority; otherwise getUriForFile throws and the send is
	 * reported as failed.
	 */
	static final String AUTHORITY = "com.norlarel.tabtalk.mms";

	private final Context context;
	private final CallEventRequest request;

	public EventSender(Context context, CallEventRequest request)
	{
		this.context = context;
		this.request = request;
	}

	public void send()
	{
		Intent result = new Intent("com.norlarel.tabtalk.intent.action.TRANSACTION_COMPLETED_ACTION")
				.putExtra("idPhone", request.localId).putExtra("idTab", request.tabletId);
		// The local id, cast to int, is the request code, so pending results for different
		// messages stay apart. FLAG_ONE_SHOT lets the result fire once.
		PendingIntent sent = PendingIntent.getBroadcast(context, (int) request.localId, result,
				PendingIntent.FLAG_ONE_SHOT);
		try {
			SendReq pdu = (SendReq) PduPersister.getPduPersister(context).load(Uri.parse(request.messageUri));
			// The file name depends only on the local id, so preparing the same message again
			// overwrites its earlier file.
			File file = new File(context.getCacheDir(), "mms_" + request.localId + ".pdu");
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(new PduComposer(context, pdu).make());
			} finally {
				out.close();
			}
			SmsManager.getDefault().sendMultimediaMessage(context, FileProvider.getUriForFile(context, AUTHORITY, file),
					mmsc(), null, sent);
		} catch (MmsException | IOException | RuntimeException e) {
			try {
				sent.send(context, SmsManager.MMS_ERROR_IO_ERROR, null);
			} catch (PendingIntent.CanceledException ignored) {
				// nobody waits for the result any more
			}
		}
	}

	/** The MMSC that the user set, or null for the carrier's own. */
	private String mmsc()
	{
		try {
			return new ApnSettings(context, null).getMmsc();
		} catch (ApnNotFoundException e) {
			return null;
		}
	}
}
