/*
 * Background thread that marks every unread inbox SMS from one number as read. PHONE_NUMBERS_EQUAL
 * compares the addresses, so differently formatted stored forms of the number can still match.
 */
package com.norlarel.tabtalk;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.norlarel.tabtalk.data.SmsInboxTable;

final class ServicePhoneMarkReadThread extends Thread {
	final ServicePhone phone;
	private final String num;
	ServicePhoneMarkReadThread(ServicePhone phone, String num) {
		this.phone = phone; this.num = num;
	}
	
	@Override
	public final void run() {

		ContentResolver resolver = phone.getContentResolver();
		final Uri uri = SmsInboxTable.inboxUri;
		final ContentValues values = new ContentValues();
		values.put("read", "1");
		resolver.update(uri, values, "read = 0 AND PHONE_NUMBERS_EQUAL(address,?)", new String[] { num });

	}
}
