/*
 * Sends one stored message to the linked phone. When the service state is not 3, it shows a toast
 * and marks the message failed. Otherwise it reads the message row, Base64-encodes any non-text
 * attachment, builds the send XML and hands it to ServiceTab.sendData.
 */
package com.norlarel.tabtalk;

import android.database.Cursor;
import android.util.Base64;
import android.widget.Toast;

import com.norlarel.tabtalk.data.ContentTypes;
import com.norlarel.tabtalk.util.SyncXmlCodec;

public final class ServiceTabSendTask implements Runnable {
	final ServiceTab tab;
	long messageId;
	ServiceTabSendTask(ServiceTab tab, long msgId){
		this.tab = tab; messageId = msgId;
	}
	@Override
	public final void run() {
		Cursor c;
		if(tab.getState()!=3){
			Toast.makeText(tab, "Error: not linked with phone", Toast.LENGTH_SHORT).show();
			tab.appState.markFailed(messageId);
		}
		else {
			c = tab.appState.getMessage(messageId);
			try {
				String type = c.getString(c.getColumnIndex("ct"));
				String payload = null;
				if(!ContentTypes.isTextType(type)){
					payload = Base64.encodeToString(tab.appState.readAttachment(messageId),Base64.DEFAULT);
				}
				String xml = SyncXmlCodec.smsSendXml(
						c.getString(c.getColumnIndex("number")), 
						c.getString(c.getColumnIndex("text")), messageId,false,payload,type);
				tab.sendData(xml,messageId);	
					
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure while reading, encoding or sending is posted to the connection
				// handler as message 3, with the id narrowed to int. The cursor is closed in
				// either case.
				tab.connectionHandler.obtainMessage(3,(int)messageId,0,null).sendToTarget();
			} finally {
				c.close();
			}
			
		}
		
	}
}
