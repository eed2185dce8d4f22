package com.norlarel.tabtalk.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Sends an SMS message to a single recipient.
 */
public final class SmsSender
{
    protected final String text;
    private final boolean requestReport;
    protected final Context context;
    private final long phoneId, tabId;

    private String destination;

    /**
     * Constructs an <code>SmsSender</code>.
     *
     * @param context the context
     * @param destination the destination phone number
     * @param text the message to send
     * @param requestReport if a delivery report should be requested
     * @param phoneId the ID reported as idPhone
     * @param tabId the ID reported as idTab
     */
    public SmsSender(Context context, String destination, String text,
            boolean requestReport, long phoneId, long tabId)
    {
        this.requestReport = requestReport;
        this.destination = destination;
        this.text = text;
        this.context = context;
        this.phoneId = phoneId;
        this.tabId = tabId;
    }

    /**
     * Sends the message to the recipient.
     *
     * @return true if the message was sent successfully
     */
    public final boolean send()
    {
        // Returns false before any splitting or sending takes place.
        if (text == null)
            return false;

        final SmsManager smsManager = SmsManager.getDefault();
        ArrayList<String> messageParts = smsManager.divideMessage(text);

        destination = PhoneNumberUtils.stripSeparators(destination);

        final int partCount = messageParts.size();
        
        // Empty text yields no parts, so nothing is sent.
        if (partCount == 0) 
        	return false;
        
        final ArrayList<PendingIntent> deliveryIntents = new ArrayList<PendingIntent>(partCount);
        final ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>(partCount);
        final Intent messageSentIntent = new Intent("com.norlarel.tabtalk.event.MESSAGE_SENT");
        messageSentIntent.putExtra("idPhone", phoneId);
        messageSentIntent.putExtra("idTab", tabId);
        messageSentIntent.putExtra("req", requestReport);

        for (int i = 0; i < partCount; i++) {
	        // A delivery report is requested only for the last part. The other slots hold null so
	        // both lists stay aligned with messageParts.
	        if (requestReport && i == (partCount - 1)) {
	        	final Intent deliveryIntent = new Intent(
	        			"com.norlarel.tabtalk.event.MESSAGE_DELIVERED");
	        	deliveryIntent.putExtra("idPhone", phoneId);
	            deliveryIntent.putExtra("idTab", tabId);
	            // The request code is phoneId truncated to int. Matching PendingIntents with the
	            // same action and request code are reused by the system.
	            deliveryIntents.add(PendingIntent.getBroadcast(context, (int)phoneId, 
	                    deliveryIntent, PendingIntent.FLAG_ONE_SHOT));
	        } else
	        	deliveryIntents.add(null);
	        
	        // Every part uses the same action and request code, so each iteration gets the same
	        // sent PendingIntent.
	        sentIntents.add(PendingIntent.getBroadcast(context, (int)phoneId, 
	                messageSentIntent, PendingIntent.FLAG_ONE_SHOT));
        }
        
        
        //galaxy S2 fix
        if (Preferences.getInstance(context).isGs2Fix()) {
			//first try the extended method, if it fails go the normal way
			try {
				// This overload, with three extra int arguments, exists only on some devices. If
				// the lookup fails, it throws and is caught below.
				Method method = smsManager.getClass().getMethod(
						"sendMultipartTextMessage", 
						String.class, String.class, ArrayList.class,
							ArrayList.class, ArrayList.class, boolean.class, int.class, int.class, int.class);
				
				// After a successful reflected call, the standard send is skipped and send returns
				// true.
				method.invoke(smsManager, destination, null, messageParts, sentIntents,
						deliveryIntents, false, 0, 0, 0);
				
			} catch (Exception e) {
				Toast.makeText(context, "Tablet Talk error: Galaxy S2 fix is enabled but should not be. Disabling.", Toast.LENGTH_LONG).show();
				// Clearing the flag makes the check below pass, so this same call falls back to
				// the standard send.
				Preferences.getPreferences(context).edit().putBoolean("gs2fix", false).commit();
			}
        } 
        
        //only send the normal way if the fix is not in use
        if (!Preferences.getInstance(context).isGs2Fix()) { 
	        try {
	            smsManager.sendMultipartTextMessage(destination, null, messageParts,
	                    sentIntents, deliveryIntents);
	        	        	
	        } catch(Exception e) {
	            // Any exception from the standard send is reported as false.
	            return false;
	        }
        }

        return true;
    }
}
