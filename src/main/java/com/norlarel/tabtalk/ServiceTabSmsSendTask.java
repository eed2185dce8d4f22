/*
 * Stores an outgoing SMS once per recipient and sends it to the linked phone as XML. When not
 * linked (state other than 3), it shows a toast and stores rows with box 4 and status 3; when
 * linked, it uses box 6 and status 1. With the split preference on, SmsManager divides the body
 * and each part is stored and encoded on its own.
 */
package com.norlarel.tabtalk;

import android.telephony.SmsManager;
import android.widget.Toast;

import com.norlarel.tabtalk.util.Preferences;
import com.norlarel.tabtalk.util.SyncXmlCodec;

import java.util.ArrayList;

public final class ServiceTabSmsSendTask implements Runnable {
	final ServiceTab tab;
	long threadId;
	String[] addresses;
	String body;
	ServiceTabSmsSendTask(ServiceTab tab, long threadId, String[] addresses, String body){
		this.tab = tab; 
		this.threadId = threadId;
		this.addresses = addresses;
		this.body = body;
	}
	@Override
	public final void run() {
		int boxId;
		int deliveryStatus;
		if(tab.getState()!=3){
			Toast.makeText(tab, "Error: not linked with phone", Toast.LENGTH_SHORT).show();
			boxId = 4;
			deliveryStatus = 3;
		} else {
			boxId = 6;
			deliveryStatus = 1;
		}
		// The XML asks for delivery reports only when the delivery preference is set; it defaults
		// to false.
		boolean deliveryRequested = Preferences.getPreferences(tab).getBoolean(tab.getString(R.string.PREFS_SMS_DELIVERY), false);
		boolean needsSplit = false;
		ArrayList<String> parts;
		
		if(Preferences.getPreferences(tab).getBoolean(tab.getString(R.string.PREFS_SMS_SPLIT), false)){
			SmsManager manager = SmsManager.getDefault();
			parts =manager.divideMessage(body);
			needsSplit = true;
		}else{
			parts = new ArrayList<String>(1);
			parts.add(body);
		}
		// Each address is stored and sent whether linked or not; only the box and status values
		// differ.
		for(String address:addresses){
			if(needsSplit){
				StringBuilder builder = new StringBuilder();
				long lastId = -1;
				for(String part:parts){
					lastId = tab.appState.insertMessage(threadId,address,part,System.currentTimeMillis(),boxId,deliveryStatus);
					try {
						builder.append(SyncXmlCodec.smsSendXml(address, part, lastId,deliveryRequested,null,null));
					} catch (Exception e) {
						e.printStackTrace();
						// A part whose XML fails is reported as message 3 and left out. The
						// combined send carries only the parts that encoded, and if none did,
						// nothing is sent.
						tab.connectionHandler.obtainMessage(3,(int)lastId,0,null).sendToTarget();
					}
				}
				// all parts are sent together under the id of the last part
				if(builder.length() > 0){
					tab.sendData(builder.toString(),lastId);
				}
			}
			else{
				long messageId = tab.appState.insertMessage(threadId,address,body,System.currentTimeMillis(),boxId,deliveryStatus);
				try {
					String xml = SyncXmlCodec.smsSendXml(address, body, messageId,deliveryRequested,null,null);
					tab.sendData(xml,messageId);
					
				} catch (Exception e) {
					e.printStackTrace();
					tab.connectionHandler.obtainMessage(3,(int)messageId,0,null).sendToTarget();
				}
			}
			
		}
	}
}
