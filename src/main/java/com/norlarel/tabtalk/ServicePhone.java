/*
 * Runs the phone side of the phone–tablet link. Incoming and outgoing SMS, call state, outgoing
 * calls and battery changes become XML text sent through the inherited sendText, while commands
 * arriving on connectionHandler (answer, end, dial, audio routing, sync requests) act on the
 * phone's telephony and audio services. Live senders check getState() == 3 and the connecting
 * flag, which syncCallLog holds true while it streams the SMS store, so no live event is sent
 * during a sync. Receivers and the CallEventTracker are set up in onCreate and released in
 * cleanup, and syncPending tells exitApp whether to move the last-synced SMS id checkpoint when
 * the link stops or reconnects.
 */
package com.norlarel.tabtalk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.android.internal.telephony.ITelephony;
import com.norlarel.tabtalk.data.SmsContract;
import com.norlarel.tabtalk.event.CallEventTracker;
import com.norlarel.tabtalk.event.PhoneEventListener;
import com.norlarel.tabtalk.util.MessageDatabase;
import com.norlarel.tabtalk.util.EventSender;
import com.norlarel.tabtalk.util.SendRequest;
import com.norlarel.tabtalk.util.Preferences;
import com.norlarel.tabtalk.util.SyncXmlCodec;
import com.norlarel.tabtalk.util.AppVersion;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ServicePhone extends BluetoothService implements PhoneEventListener {
	private AudioManager audioManager;
	/**
	 * Set only by setCallMute, so a second mute request is a no-op and onCallFinish can restore
	 * the ring stream.
	 */
	boolean callStreamMuted = false;
	/**
	 * Tracks the notification-stream mute applied by onWakeStateChanged, despite the name.
	 */
	private boolean ringStreamMuted = false;
	private CallEventTracker eventTracker;
	/**
	 * True when exitApp should store the newest SMS id as the sync checkpoint; syncCallLog sets it
	 * to whether its last pass finished.
	 */
	private boolean syncPending = false;
	
    @Override
    public final void onOutgoingMessage(String address, String body, long date)
    {
        // Sent messages use type 1 and status 2, incoming ones type 2 and status 0.
        sendMessageEvent(address, body, date, 1, 2);
    }
    
    @Override
    public final void onOutgoingCall(long phoneId, long tabletId, long date)
    {
        sendCallEvent(phoneId, tabletId, 3, date);
    }
    
    /**
     * The status is always stored in appState; the XML goes out only under the same test as
     * canReconnect, and a send failure is printed and dropped.
     */
    private void sendCallEvent(long phoneId, long tabletId, int status, long date)
    {
    	appState.updateStatus(phoneId, status, date);
        if(getState() == 3 && !connecting)
            try
            {
                sendText(SyncXmlCodec.statusXml(tabletId, status, date));
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
    }

	private final BroadcastReceiver outgoingCallReceiver = new ServicePhoneOutgoingCallReceiver(this);
	private static final String ACTION_SMS_DELIVERED = "com.norlarel.tabtalk.event.MESSAGE_DELIVERED";
	ServicePhoneCallStateListener callStateListener;
	private final BroadcastReceiver batteryReceiver = new BatteryReceiver(this);
	private static final int COMMAND_SHUTDOWN = 1;
	private static final int COMMAND_CALLEVENT = 9;
	private static final int COMMAND_INCOMING = 24;
	private static final int COMMAND_SETPHONEMODE = 21;
	private static final int COMMAND_SMSSEND = 22;
	private static final int COMMAND_CALLLOGSYNC = 37;
	private static final int COMMAND_PROMPTPASSWORD = 11;
	private static final int COMMAND_SMSMARKREAD = 40;
	private static final int COMMAND_TASKERINTENT = 25;
	private static final String ACTION_SMS_SENT_MMS = "com.norlarel.tabtalk.intent.action.TRANSACTION_COMPLETED_ACTION";
	
	private static final int FLAG_EARPIECE = 2;
	private static final int FLAG_HEADSET = 4;
	private static final int FLAG_MICROPHONE = 16;
	private static final int FLAG_BLUETOOTH = 1;
	private static final int FLAG_SPEAKER = 8;
	private static final int COMMAND_BATTERYLEVEL = 42;
	private static final int COMMAND_BATTERYREFRESH = 44;
	
	/**
	 * Rebuilds an SMS from the broadcast's raw PDUs and reports it like any other incoming
	 * message.
	 */
	private void handleSmsIntent(Intent intent) {
		Object[] pdus = (Object[]) intent.getSerializableExtra("pdus");
		intent.getStringExtra("format");
	        
		byte[][] pduData = new byte[pdus.length][];
		
        for (int i = 0; i < pdus.length; i++) {
        	pduData[i] = (byte[]) pdus[i];
        }
        
        byte[][] pdu = new byte[pduData.length][];

        int i = pdu.length;
        SmsMessage msg[] = new SmsMessage[i];
        for(int k = 0; k < i; k++)
        {
            pdu[k] = pduData[k];
            msg[k] = SmsMessage.createFromPdu(pdu[k]);
        }

        // Address comes from the first part only, and the date is the local receive time rather
        // than a time carried in the PDU.
        SmsMessage sms = msg[0];
        String address = sms.getOriginatingAddress();
        long date = System.currentTimeMillis();
        int parts = msg.length;
	            
	    String body;
		// Multipart messages are joined in PDU order, skipping parts that failed to parse.
		if (parts != 1) {
	    	StringBuilder builder = new StringBuilder();
	
	        for(int k = 0; k < parts; k++)
	        {
	            SmsMessage message = msg[k];
	            if (message != null)
	                builder.append(message.getMessageBody());
	        }
	
	        body = builder.toString();
	    } else {
	    	body = sms.getMessageBody();
	    }
		
		sendMessageEvent(address, body, date, 2, 0);
	}
	
	/**
	 * The message is recorded in appState only when it can also be sent; otherwise it is neither
	 * stored nor sent.
	 */
	private void sendMessageEvent(String address, String body, long date, int type, int status) {
		if(getState() == 3 && !connecting) {
			appState.addSms(address, body, date, type, status);

			try
			{
		    	String result = SyncXmlCodec.smsXml(address, body, date, type);
			    sendText(result);
			}
			catch(Exception exception)
			{
			    exception.printStackTrace();
			}
		}

		// Sent even when the link is down, so message 8 is raised for every event.
		sendMessage(8);
	}

	/**
	 * syncCallLog reads these columns by position (0 id through 5 thread_id), so the order must
	 * not change.
	 */
	private static final String[] PROJECTION = new String[] {"_id", "address", "body", "date", "type", "thread_id"};

    @Override
    public final void onIncomingMessage(String address, String body, long date)
	{
        sendMessageEvent(address, body, date, 2, 0);
	}

    @Override
    public final void onSmsSend(String address, String to, String body, long date, String attachment, String contentType)
    {
        // A null address drops the request; the inner connecting check repeats the outer one.
        if(getState() == 3 && !connecting && address != null)
        {
            try
            {
                if(!connecting)
                {
                	String result = SyncXmlCodec.messageXml(address, to, body, date, attachment, contentType);
                    sendText(result);
                }
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Mute applies once and sets the flag; unmute always runs, whatever the flag says.
     */
    void setCallMute(boolean mute)
    {
        if(mute && !callStreamMuted)
        {
            audioManager.setStreamMute(AudioManager.STREAM_RING, true);
            callStreamMuted = true;
            return;
        }
        if(mute)
            return;
        audioManager.setStreamMute(AudioManager.STREAM_RING, false);
        callStreamMuted = false;
    }
    /**
     * Records the mode in the listener and reports it with audio flags: for modes 2 and 5, bit 1
     * means Bluetooth SCO on and bit 2 speakerphone on, so both on gives 3; other modes always
     * send 0.
     */
    void stateWithAfSend(int i)
    {
        callStateListener.mode = i;
        if(getState() == 3 && !connecting)
            try
            {
	            int j = 0;
	            if(i == 2 || i == 5)
	            {
	                if(audioManager.isBluetoothScoOn())
	                    j |= 1;
	                if(audioManager.isSpeakerphoneOn())
	                    j |= 2;
	            }
	            sendText(SyncXmlCodec.stateWithAf(i, j));
	        }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
    }
    public final void onCallStateChanged(int i)
    {
        stateWithAfSend(i);
    }
    public final void onCallFinish()
    {
        setCallMute(false);
    }
    // call state 5 together with the dialled number
    void sendOutgoingCall(String number)
    {
        callStateListener.mode = 5;
        if(getState() == 3 && !connecting)
            try
            {
                sendText(SyncXmlCodec.stateWithName(5, number));
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
    }
    // call state 1 together with the calling number
    void sendRinging(String number)
    {
        callStateListener.mode = 1;
        if(getState() == 3 && !connecting)
            try
            {
                sendText(SyncXmlCodec.stateWithName(1, number));
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
    }
    /**
     * Packs status above the percentage: level 50, scale 100, status 2 gives 50 | (2 << 8) = 562,
     * which the tablet splits back with >> 8 and & 255.
     */
    final void sendBatteryLevel()
    {
        if(canReconnect())
        {
            // A null receiver returns the sticky battery intent without registering anything.
            Intent intent = registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
            int i = intent.getIntExtra("status", -1);
            int j = intent.getIntExtra("level", -1);
            int k = intent.getIntExtra("scale", -1);
            sendEncodedMessage(44, Integer.toString((j * 100 / k) | (i << 8)));
        }
    }
    /**
     * Stores the newest SMS id only when syncPending is set, then clears the flag so it happens
     * once.
     */
    private void exitApp()
    {
        if(syncPending)
        {
            long l = CallEventTracker.getLatestSmsId(this);
            Preferences.init(this);
            Preferences.setLastSyncId(l);
            syncPending = false;
        }
    }
    /**
     * Keeps the CPU awake and restarts whichever transport connectionType names, waiting for the
     * tablet to reconnect.
     */
    @Override
    protected final void onConnectionLost()
    {
        super.onConnectionLost();
        setCpuWakeLock(true);
        if(connectionType == 2 && wifiConnection != null)
            wifiConnection.restart();
        else
        if(connectionType == 1 && btConnection != null)
            btConnection.restart();
    }
    @Override
    public final synchronized void stopConnection()
    {
        // The link is stopped first, then the checkpoint is saved.
        super.stopConnection();
        exitApp();
    }
    @Override
    public final void onReset()
    {
        // Re-applies the notification mute rule for the current state.
        if(getState() == 3)
            onWakeStateChanged(true);
        else
            onWakeStateChanged(false);
    }
	@Override
	protected final void reconnect() {
		// Saves the checkpoint before the base class tears the link down.
		exitApp();
		super.reconnect();
	}
	
	/**
	 * Acts only while the phone is ringing; if the hidden telephony call fails, the ring stream is
	 * muted instead.
	 */
	@Override
	protected final void onSilenceRinger() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		
		// silence the ringer
		if (tm.getCallState() == TelephonyManager.CALL_STATE_RINGING) {
			try		{
				getTelephony().silenceRinger();
			} catch (Exception e1) {
				setCallMute(true);
			}
		}
	}

	/**
	 * Tries the hidden answer call; on any failure it simulates a headset hook press as a down
	 * then up media-button pair.
	 */
	@Override
	protected final void onAnswerCall() {
        try		{
        	getTelephony().answerRingingCall();
        } catch (Exception e1) {
        	// alternate method
        	Intent buttonDown = new Intent(Intent.ACTION_MEDIA_BUTTON);
    		buttonDown.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
    		sendOrderedBroadcast(buttonDown, android.Manifest.permission.CALL_PRIVILEGED);
        	
    		Intent buttonUp = new Intent(Intent.ACTION_MEDIA_BUTTON);
    		buttonUp.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
    		sendOrderedBroadcast(buttonUp,android.Manifest.permission.CALL_PRIVILEGED);
        }
	}

	/**
	 * Failures are ignored, so a failed hang-up leaves the call running with no report.
	 */
	@Override
	protected final void onEndCall() {
		try
		{
		    getTelephony().endCall();
		}
		catch(Exception exception) { }
	}

	@Override
	protected final void onConnect(String data) {
		// The data argument is unused; the Bluetooth listener is simply restarted.
		btConnection.restart();
	}

	@Override
	protected final void onConnectHost(String data) {
		// Wifi and screen locks are taken before the Wifi transport restarts.
		setWifiLock(true);
		setScreenWakeLock(true);
		wifiConnection.restart();
	}

	@Override
	protected final void onDial(String data) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + data));
        // NEW_TASK is needed because a service has no activity task to start into.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
	}
	
	@Override
	protected final void handleCommand(int startId, Intent intent) {
		String action = intent.getAction();
		
		// Received SMS are queued to connectionHandler as COMMAND_INCOMING and parsed in
		// handleMessage; all other actions go to the base class.
		if ("android.provider.Telephony.SMS_RECEIVED".equals(action)) {
			connectionHandler.obtainMessage(COMMAND_INCOMING, intent).sendToTarget();		                	
        } else {
        	super.handleCommand(startId, intent);
        }
	}
	
	@Override
	public final int getDeviceType() {
		return 2;
	}
	
	/**
	 * Reaches the hidden ITelephony through reflection; every failure is thrown to the caller, and
	 * each caller has its own fallback or ignores it.
	 */
	private ITelephony getTelephony()
            throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        Method m2 = Class.forName(tm.getClass().getName()).getDeclaredMethod("getITelephony");
        m2.setAccessible(true);
        
        return (ITelephony) m2.invoke(tm);
	}

	@Override
	protected final void onWakeStateChanged(boolean wakeLock)
	{
		SharedPreferences prefs = Preferences.getPreferences(this);
        boolean mute = prefs.getBoolean(getString(R.string.PREFS_MUTE), false);
        // Mutes only when the link is up, the mute preference is on and it is not already muted;
        // if the link is down or the preference is off, it unmutes; when both hold and it is
        // already muted, nothing changes.
        if(wakeLock && mute && !ringStreamMuted)
        {
            audioManager.setStreamMute(AudioManager.STREAM_NOTIFICATION, true);
            ringStreamMuted = true;
        } else if(!wakeLock || !mute)
        {
            audioManager.setStreamMute(AudioManager.STREAM_NOTIFICATION, false);
            ringStreamMuted = false;
        }
	}
	
	@Override
	protected final void onConnectionStarted() {
		// Sends the current call state and battery level before the password, so the tablet learns
		// the phone's status at once.
		int i = callStateListener.mode;
		this.stateWithAfSend(i);
		this.sendBatteryLevel();
		sendPassword();
	}
	
	@Override
	protected final void onDataReceived(String data) {
		// While on a configured Wifi network (id not -1), the network id is mapped to the current
		// IP in the wifi_config preferences.
		WifiInfo info = ConnectionManager2.getWifiInfo(this);
		
        if (info != null) {
	        int netId = info.getNetworkId();
	        
	        if (netId != -1) {
	        	// map network ID to the IP address
    	    	int ipId = info.getIpAddress();
    	
    	    	SharedPreferences.Editor prefs = getSharedPreferences("wifi_config", Context.MODE_PRIVATE).edit();
    	    	prefs.putString(Integer.toString(netId), Integer.toString(ipId));
    	    	prefs.commit();
        	}
        }
        
        // remember the last address
        Preferences.getPreferences(this).edit().remove(getString(R.string.PREFS_ADDRESSWIFI)).remove(getString(R.string.PREFS_ADDRESSNAMEWIFI)).putString(getString(R.string.PREFS_LASTADDRESSWIFI), data).commit();
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		this.audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        
		// The tracker reports back through this class's PhoneEventListener methods and the shared
		// connectionHandler.
		eventTracker = new CallEventTracker(this, connectionHandler, this);
		eventTracker.start();
	 
		// hook into call status changes to track outgoing calls
		IntentFilter mIntentFilter = new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL);
		mIntentFilter.setPriority(0);
        
		this.registerReceiver(outgoingCallReceiver, mIntentFilter);
		
		// get initial call state
        TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // Seeded with the current call state so onConnectionStarted can report it before any
        // change arrives.
        callStateListener = new ServicePhoneCallStateListener(this, manager.getCallState());
		manager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		
		// hook into battery changes
        IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_LOW);
        batteryFilter.addAction(Intent.ACTION_BATTERY_OKAY);
        batteryFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        batteryFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        this.registerReceiver(batteryReceiver, batteryFilter);
	}

	/**
	 * Undoes onCreate's registrations; listen with 0 stops the call-state callbacks.
	 */
	@Override
	protected final void cleanup() {
		super.cleanup();
		eventTracker.stop();
		unregisterReceiver(outgoingCallReceiver);
		((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(callStateListener, 0);
		unregisterReceiver(batteryReceiver);
	}
	
	@Override
	protected final void handleMessage(Message message) {
		int type = message.what;
		
		switch (type) {
			case COMMAND_CALLEVENT: {
            	Intent intent = (Intent) message.obj;
            	
            	// Default status 2 is kept when the intent yields no other result.
            	int status = 2;
            	String action = intent.getAction(); 
            	
            	if (action.equals(ACTION_SMS_DELIVERED)) {
	            	byte[] pdu = intent.getByteArrayExtra("pdu");
	            	// For a delivery report, the PDU's own status code replaces the default when
	            	// it parses.
	            	SmsMessage mesg = SmsMessage.createFromPdu(pdu);
	            	
	            	if (mesg != null) {
	            		mesg.isStatusReportMessage();
	            		status = mesg.getStatus();
	            	}            		
            	} else if (action.equals(ACTION_SMS_SENT_MMS)) {
	            	// For MMS, arg1 3 with no sync running sends code 43, which the tablet shows
	            	// as an MMS error, and skips the status event; any other arg1 except 1 reports
	            	// status 3.
	            	if (message.arg1 == 3 && !connecting) {
	            		sendEncodedMessage(43, (String)null);
	            		break;
	            	}
	            	if (message.arg1 != 1) {
	            		status = 3;
	            	}
            	} else {
            		// A plain send result other than RESULT_OK reports status 3.
            		if (message.arg1 != Activity.RESULT_OK) {
	            		status = 3;
	            	} 
            	}

            	// Missing ids fall back to -1.
            	sendCallEvent(intent.getLongExtra("idPhone", -1), intent.getLongExtra("idTab", -1), status, System.currentTimeMillis());
				break;
			}
			
			case COMMAND_SHUTDOWN: {
            	// Only arg1 0 saves the checkpoint.
            	if (message.arg1 == 0) {
            		exitApp();
            	}
            	
            	break;
            }
			
			case 15: {
				onSilenceRinger();
				break;
			}
			
			case 17: {
				onAnswerCall();
				break;
			}
			
			case 18: {
				onEndCall();
				break;
			}
			
			case 20: {
				onDial((String) message.obj);
				break;
			}
			
			// incoming SMS
			case COMMAND_INCOMING: {
	        	Intent intent = (Intent) message.obj;
				this.handleSmsIntent(intent);
				break;
			}
			
			case COMMAND_PROMPTPASSWORD: {
				if (!AppVersion.isCompatible(message.arg1)) {
					showToast("Warning: different versions of Tablet Talk detected.");
				}

				break;
			}
			
			case COMMAND_SETPHONEMODE: {
                int value = message.arg1;
                // The Bluetooth bit supplies the on/off value for whichever route bit follows.
                boolean enable = (value & FLAG_BLUETOOTH) == 1;
                
                // The first matching bit wins: value 3 (Bluetooth plus earpiece) turns speaker off
                // and SCO on, value 2 turns both off, and value 17 mutes the microphone.
                if ((value & FLAG_EARPIECE) == FLAG_EARPIECE) {
					audioManager.setSpeakerphoneOn(false);
					audioManager.setBluetoothScoOn(enable);
				} else if ((value & FLAG_HEADSET) == FLAG_HEADSET) {
					audioManager.setBluetoothScoOn(false);
					audioManager.setSpeakerphoneOn(enable);
				} else if ((value & FLAG_SPEAKER) == FLAG_SPEAKER) {
					audioManager.setSpeakerphoneOn(false);
					audioManager.setBluetoothScoOn(false);
				} else if ((value & FLAG_MICROPHONE) == FLAG_MICROPHONE) {
					audioManager.setMicrophoneMute(enable);
					// If the mute did not take, a headset hook release is broadcast as a fallback
					// toggle.
					if (audioManager.isMicrophoneMute() != enable) {
						Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
						intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
						this.sendOrderedBroadcast(intent, android.Manifest.permission.CALL_PRIVILEGED);
					}
				}
                
                break;
            }
			case COMMAND_SMSMARKREAD: {
				String address = (String)message.obj;
				new ServicePhoneMarkReadThread(this, address).start();
				break;
          	}
			case COMMAND_CALLLOGSYNC: {
				boolean isSmsRequest = message.arg1 == 1;
		        // arg2 is passed on as the thread's timestamp argument.
		        long lastEventTimestamp = message.arg2;
		        new ServicePhoneSendThread(this, isSmsRequest, lastEventTimestamp).start();
		        break;
            }
			case COMMAND_BATTERYLEVEL: {
				// Only a refresh request (arg1 44) triggers a battery report.
				if (message.arg1 == COMMAND_BATTERYREFRESH) {
					sendBatteryLevel();
				}
				break;
			}  
            case COMMAND_TASKERINTENT: {
            	com.norlarel.tabtalk.event.CallEventRequest event = (com.norlarel.tabtalk.event.CallEventRequest) message.obj;
            	new EventSender(this, event).send();
            	break;
            }
            case COMMAND_SMSSEND: {
            	SendRequest result = (SendRequest) message.obj;
            	long wifiMessageId = result.messageId;
            	String address = result.address;
            	String body = result.body;
            	boolean requestDelivery = result.reportRequested;
            	long currentTime = System.currentTimeMillis();
        		// The outgoing SMS is stored locally as type 6, status 1 first, and the returned
        		// id lets the tracker match the later send result to both the local and the
        		// tablet-side id.
        		long activeId = appState.addSms(address, body, currentTime, 6, 1);
        		eventTracker.trackSend(activeId, wifiMessageId, address, body, requestDelivery);
        		sendMessage(8);
            	break;
            }
            default:
            	break;
		}
	}

	// sends the stored messages newer than the last synced id, optionally limited to the last days
	protected final void syncCallLog(boolean full, long days) {
		// The CPU stays awake until the query and streaming finish.
		acquireCpuWakeLock(0L);
		long lastId;
		// A full sync starts from id 0; otherwise from the stored checkpoint.
		if (full) {
			lastId = 0L;
		} else {
			Preferences.init(this);
			lastId = Preferences.getLastSyncId();
		}
		// days -100, or a partial sync with no checkpoint yet, skips the query and only arms
		// syncPending so exitApp stores the newest id.
		if (days != -100L && (lastId != 0L || full)) {
			// days 0 means no date limit; days 7 adds date > now - 604800000.
			String selection = days == 0L ? "(type = 1 OR type = 2) AND _id > " + lastId
					: "(type = 1 OR type = 2) AND _id > " + lastId + " AND date > "
					+ (System.currentTimeMillis() - 86400000L * days);
			Uri uri = SmsContract.CONTENT_URI;
			synchronized (this) {
				// Blocks live event sends and makes canReconnect false while the store is
				// streamed.
				connecting = true;
			}
			// Sorting by thread then id lets the loop open one thread block per run of equal
			// thread_id.
			Cursor cursor = getContentResolver().query(uri, PROJECTION, selection, null, "thread_id ASC, _id ASC");
			boolean whole = true;
			if (cursor != null) {
				int count = cursor.getCount();
				if (count > 0) {
					// The buffer is sized per row for small results (10 rows gives 2000) and
					// capped at 80000 for larger ones.
					StringBuilder builder = new StringBuilder(count < 40 ? count * 200 : 80000);
					writeRaw(SyncXmlCodec.syncStartTag(count));
					long currentThread = -1L;
					int sent = 0;
					String name = null;
					int threads = 0;
					// The loop stops early if the link leaves state 3, which leaves the checkpoint
					// unchanged.
					while (cursor.moveToNext() && getState() == 3) {
						long id = cursor.getLong(0);
						// Keeps the checkpoint from moving backwards.
						if (id <= lastId) {
							id = lastId;
						}
						long threadId = cursor.getLong(5);
						String address = cursor.getString(1);
						String body = cursor.getString(2);
						long date = cursor.getLong(3);
						// Provider type 1 is sent as 2 and type 2 as 1.
						int messageType = cursor.getInt(4) == 1 ? 2 : 1;
						if (currentThread != threadId) {
							// Each new thread closes the previous thread's block before opening
							// its own.
							if (threads > 0) {
								builder.append(SyncXmlCodec.syncThreadEnd());
							}
							name = MessageDatabase.getRecipientNames(this, threadId);
							currentThread = threadId;
							if (name == null) {
								name = address;
							}
							threads++;
							String header = SyncXmlCodec.syncThreadStart(threads, sent, name);
							// A null header or name falls back to the label "Unknown".
							if (header == null || name == null) {
								header = SyncXmlCodec.syncThreadStart(threads, sent, "Unknown");
							}
							builder.append(header);
						}
						try {
							String item = SyncXmlCodec.buildSmsXml(address, body, date, messageType);
							if (item != null) {
								builder.append(item);
								sent++;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// flush when the buffer is nearly full or at the end
						if (builder.length() >= builder.capacity() - 200 || cursor.isLast()) {
							// The last row also closes its thread block before the final write.
							if (cursor.isLast()) {
								builder.append(SyncXmlCodec.syncThreadEnd());
							}
							writeRaw(builder.toString());
							builder.setLength(0);
						}
						lastId = id;
					}
					writeRaw(SyncXmlCodec.syncEndTag());
					// the tablet keeps a sync only once it arrives whole, so the checkpoint moves
					// (here or on exit) only when every row went out
					whole = cursor.isAfterLast();
					if (whole) {
						Preferences.init(this);
						Preferences.setLastSyncId(lastId);
					}
				}
			}
			if (cursor != null) {
				cursor.close();
			}
			synchronized (this) {
				connecting = false;
				// An interrupted sync leaves syncPending false, so exitApp will not store a newer
				// id.
				syncPending = whole;
			}
			setCpuWakeLock(false);
		} else {
			syncPending = true;
		}
	}
	
	/**
	 * True only in state 3 with no sync running; the live senders use the same test.
	 */
	public final synchronized boolean canReconnect() {
		return getState() == 3 && !connecting;
	}
}
