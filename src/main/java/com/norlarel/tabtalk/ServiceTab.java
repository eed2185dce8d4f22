/*
 * Runs the tablet side of the link. User actions (answer, end, dial, silence, send SMS) become XML
 * commands sent to the phone, and messages arriving on connectionHandler become call screens,
 * notifications, toasts and forwarded UI updates. A successful password exchange triggers a sync
 * request, and while state 3 holds the phone's battery level is polled every 15 minutes. Work from
 * outside is posted onto connectionHandler so it runs on that handler's thread.
 */
package com.norlarel.tabtalk;

import android.content.Intent;
import android.os.Message;

import com.norlarel.tabtalk.util.CallManager;
import com.norlarel.tabtalk.util.Recipient;
import com.norlarel.tabtalk.util.AppVersion;
import com.norlarel.tabtalk.util.MessageDatabase;
import com.norlarel.tabtalk.util.NotifHelper;
import com.norlarel.tabtalk.util.Preferences;
import com.norlarel.tabtalk.util.SyncXmlCodec;
import com.norlarel.tabtalk.util.IncomingMessage;
import com.norlarel.tabtalk.util.SyncStatus;

public class ServiceTab extends BluetoothService {
	
	@Override
	public final void onMessageReceived(long id)
    {
		connectionHandler.post(new ServiceTabSendTask(this, id));
    }
	@Override
    public final void onSendSms(long threadId, String[] number, String message)
	{
        connectionHandler.post(new ServiceTabSmsSendTask(this, threadId, number, message));
	}
	@Override
    protected final void onConnectionStarted() {
		//send password
		sendPassword();
	}
    
	//reading incoming data
	@Override
	protected final void handleMessage(Message message) {
		int type = message.what;
		
		switch (type) {
			case 11: {
				// arg2 -1 marks a rejected password: the toast appears only when no UI is in
				// front, and the link is suspended either way.
				if (message.arg2 == -1) {
					if (!keepForeground) {
						mainHandler.post(new ToastRunnable(this, "Error: tried to connect with incorrect password. Please make sure both devices have the same password. You can view or edit the password in Wifi Settings."));
					}
					
					suspendConnection();
				} else {
					if (!AppVersion.isCompatible(message.arg1)) {
						showToast("Warning: different versions of Tablet Talk detected.");
					}
					// Any accepted handshake asks the phone for a sync.
					this.requestSync(false);
				}
								
				if (keepForeground) {
					// With a UI in front, the result is also passed on to it.
					sendMessageWithArgs(11, message.arg1, message.arg2, null);
				}
				
				break;
			}
			// call state from the phone
			case 19: {
    			// Incoming-call handling is on unless the preference turns it off.
    			if (Preferences.getPreferences(this).getBoolean(getString(R.string.PREFS_CALL_IN), true)) {
		    		int state = message.arg1;
		
		            if (state == 5) {
		            	// launch new call screen
		            	Intent i = new Intent(this, CallActivity.class);
		        		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        		
		        		String address = (String) message.obj;
		        		
		        		// State 5 opens the call screen only if CallManager accepts the new call
		        		// for that address.
		        		if (CallManager.getInstance(this).startIncomingCall(address)) {
		        			startActivity(i);
		        		}
		        	} else {
		        		if (state == 1) {
		        			// show notification
		        			String address = (String) message.obj;
		        			NotifHelper.showIncomingCall(this, address);
		        		
		        		} else {
		        			int audioConfig = message.arg2;
		        			
		        			// Other states open the call screen only when CallManager reports a
		        			// transition; state 2 passes the phone's audio flags along.
		        			if (CallManager.getInstance(this).transitionTo(this, state)) {
			        			// launch new call screen
				            	Intent i = new Intent(this, CallActivity.class);
				        		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				        		
				        		if (state == 2 || state == 5) {
				        			i.putExtra("audioFlags", audioConfig);
				        		}
				        		
				        		startActivity(i);
			        		}
		        		}
		        	}
    			}
	        			        		                
                break;
			}
			
			case 23: {
				IncomingMessage sms = (IncomingMessage) message.obj;
            	int messageType = sms.type;
            	String address = sms.address;
            	long date = sms.date;
            	long messageId = sms.messageId;
            	long threadId = sms.threadId;
            	String name = sms.name;
            	String body = sms.body;

            	// Only types 2 and 5 raise a notification, and its last argument is true when no
            	// UI is in front and ConvoActivity is not resumed; the thread is refreshed for
            	// every type.
            	if (messageType == 2 || messageType == 5) {
    				NotifHelper.showSmsNotification(this, address, name, messageId, 
    						threadId, date, body, !keepForeground && !ConvoActivity.resumed);
            	}
            	
            	MessageDatabase.notifyThreadChanged(this, threadId);
            	
            	break;
			}
			
			case 42: {
				if (message.arg1 == 43) {
					NotifHelper.showMmsError(this);
					break;
				}
				if (message.arg1 == 44) {
					int encoded = Integer.parseInt((String) message.obj);
					// Splits the phone's packed value: 562 gives 562 >> 8 = 2 and 562 & 255 = 50.
					reconnectAttempts = encoded >> 8;
					notifIcon = encoded & 255;
					
					if (this.getState() == 3) {
						this.showNotification(this.getState());
					}
				}
				
				break;
			}
			
			case 44: {
				if (this.getState() == 3) {
					// A null code 44 asks the phone to send its battery level.
					sendEncodedMessage(44, (String)null);
					// schedule a battery refresh 15 minutes later
					Message msg = connectionHandler.obtainMessage(44);
		            connectionHandler.sendMessageDelayed(msg, 900000L);
				}
				break;
			}

			case 31:
				// Refreshes the message store, triggers an immediate battery poll, then forwards
				// the message like 30 and 32.
				MessageDatabase.notifyChanged(this);
				if (this.getState() == 3) {
					connectionHandler.obtainMessage(44).sendToTarget();
				}
				// fall through
			case 30:
			case 32: {
            	sendMessageWithArgs(type, message.arg1, message.arg2, message.obj);
            	break;
			}
			
			case 9: {
            	StringBuilder builder = new StringBuilder();
        		Recipient recipient = Recipient.get(appState.getNumber(message.arg2), false);

				// Results 0, 3 and 64 get a prefix; any other result shows just the recipient's
				// name.
				int result = message.arg1;
            	
				switch (result) {
					case 0:
						builder.append("Message received by ");
						break;
						
					case 3:
						builder.append("Error: message not sent to ");
						break;
						
					case 64:
						builder.append("Message delivery failed to ");
						break;
						
					default: break;
				}
				
				builder.append(recipient.getName());
            	showToast(builder.toString());
				break;
        	}
			
			default:
				break;
		}
	}
	
	@Override
	protected final void onDataReceived(String data) {
		// Stores the phone's network details before remembering its address.
		ConnectionManager2.saveNetworkConfig(this, data);
        
		// remember the last address
        Preferences.getPreferences(this).edit().remove(getString(R.string.PREFS_ADDRESSWIFI)).remove(getString(R.string.PREFS_ADDRESSNAMEWIFI)).putString(getString(R.string.PREFS_LASTADDRESSWIFI), data).commit();
	}

	@Override
	protected final void onSilenceRinger() {
		try {
			sendText(SyncXmlCodec.silenceRingerCommand());
		} catch (Exception e2) {
			e2.printStackTrace();
		}
	}

	@Override
	protected final void onDial(String data) {
        try {
			sendText(SyncXmlCodec.dialCommand(data));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	
	@Override
	protected final void onEndCall() {
		try {
			sendText(SyncXmlCodec.endCallCommand());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	@Override
	protected final void onConnect(String address) {
		btConnection.setDeviceName(address);
		btConnection.connectTo(address);
	}

	@Override
	protected final void onConnectHost(String address) {
		// we only want to lock the wifi when we're in wifi mode
		setWifiLock(true);
		setScreenWakeLock(true);
		
		wifiConnection.setDeviceName(address);
		wifiConnection.connectTo(address);
	}
	
	@Override
	protected final void onAnswerCall() {
		try {
			sendText(SyncXmlCodec.answerCallCommand());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public final int getDeviceType() {
		return 1;
	}
	
	protected final void requestSync(boolean smsFlag) {
		// ask for sync up to last sync time
		if (!SyncStatus.isBusy()) {
			// -100 is the value ServicePhone.syncCallLog treats as no query; an explicit SMS
			// request or the auto-sync preference replaces it with the configured day count.
			int syncDays = -100;
			
			if (smsFlag || Preferences.getPreferences(this).getBoolean(getString(R.string.PREFS_SYNC_AUTO), true)) {
				Preferences.init(this);
				syncDays = Preferences.getSyncDays();
			} 
			
			sendText(SyncXmlCodec.reqSyncXml(smsFlag, syncDays));
		} else {
			// busy; retry shortly
        	connectionHandler.postDelayed(new ServiceTabFlagTask(this, smsFlag), 250);
        }
	}

	@Override
	protected final void onConnectionLost() {
		super.onConnectionLost();
		// Keeps the CPU awake and redials the last device name on the transport in use.
		setCpuWakeLock(true);
		
		if (connectionType == 2 && wifiConnection != null) {
			wifiConnection.connectTo(wifiConnection.deviceName);
		} else if (connectionType == 1 && btConnection != null) {
			btConnection.connectTo(btConnection.deviceName);
		}
	}
}
