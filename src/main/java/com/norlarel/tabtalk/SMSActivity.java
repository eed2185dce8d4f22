/*
 * Base activity for both device types that drives a background connection service and shows its
 * state. onResume starts and binds the service (ServiceTab for device type 1, ServicePhone for
 * type 2), and attaches messageHandler as its UI handler. onStop and onDestroy either stop the
 * service or just unbind it, depending on keepRunning and the service state. updateStatus and
 * updateAddressText render the status code and connectionType. The connection menu (dialog 1)
 * sends the user's choice through onDialogChoice to connectAuto, sendStopCommand or the setup
 * screens, and connectAuto picks the Bluetooth or Wi-Fi path by connectionType.
 */
package com.norlarel.tabtalk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import com.norlarel.tabtalk.ui.theme.ThemeManager;
import com.norlarel.tabtalk.util.AppStarter;
import com.norlarel.tabtalk.util.IntentFactory;
import com.norlarel.tabtalk.util.SmileyParser;
import com.tribalwire.utils.ActivityCallbacks;
import com.tribalwire.utils.BuildFlags;
import com.tribalwire.utils.LicenseCallback;
import com.tribalwire.utils.LicenseChecker;
import com.tribalwire.utils.LoadListener;

public abstract class SMSActivity extends FragmentActivity implements ActivityCallbacks {
	
	static final byte[] encodedKey = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	
	LicenseChecker licenseChecker;
	/**
	 * Returned by getLicenseCallback, so the licensing library reports purchase results to this
	 * activity.
	 */
	LicenseCallback serviceListener = new SmsPurchaseResultListener(this);
	
	LoadListener statusListener = new SubscriptionLoadListener(this);
	/**
	 * The one connection object used by every bind and unbind here; serviceBound records whether
	 * it is currently bound.
	 */
	protected ServiceConnection serviceConnection = new SmsServiceConnection(this);
	protected ProgressDialog progressDialog;
			
	/**
	 * Given to the service as its UI handler in onResume and cleared from it before each unbind,
	 * so service messages reach only a visible activity.
	 */
	protected final Handler messageHandler = new SmsMessageHandler(this);
	protected TextView statusText, addressText;
	protected ImageButton statusIcon;	
	protected ConnectionManager connectionManager;
	protected BluetoothService bluetoothService;
	PhoneSync phoneSync;
	/**
	 * Every path that calls bluetoothService checks this first; each unbind path here sets it back
	 * to false.
	 */
	protected boolean serviceBound;
	
	/**
	 * Reset to false in onCreate; onResume starts and binds ServicePhone on device type 2 only
	 * while this is true.
	 */
	protected boolean phoneAutoStart;
	/**
	 * Reloaded from the default-connection preference in onCreate and in every updateAddressText;
	 * 1 selects the Bluetooth drawables and paths, any other value the Wi-Fi ones.
	 */
	public int connectionType;
	/**
	 * Last status passed to updateStatus; it is -1 while no service is bound after onResume.
	 */
	protected int connectionStatus;
	/**
	 * When true, onStop and onDestroy only unbind and never stop the service or its connection.
	 */
	protected boolean keepRunning = false;
	
	/**
	 * Returns false instead of throwing when no activity can handle the intent.
	 */
	public static boolean tryStartActivityForResult(Activity activity, Intent intent, int requestCode) {
		boolean started = false;
		try {
			activity.startActivityForResult(intent, requestCode);
			started = true;
		} catch (ActivityNotFoundException e) {}
		return started;
	}

	public static boolean startActivitySafely(Context context, Intent intent) {
		boolean started = false;
		try {
			context.startActivity(intent);
			started = true;
		} catch (ActivityNotFoundException e) {}
		return started;
	}

	/**
	 * Always uses request code 1; the flag starts true and is cleared only by the exception, which
	 * gives the same result as the other helpers.
	 */
	public static boolean startFragmentActivitySafely(Fragment fragment, Intent intent) {
		boolean started = true;
		try {
			fragment.startActivityForResult(intent, 1);
		} catch (ActivityNotFoundException e) {
			started = false;
		}
		return started;
	}

	public static boolean startFragmentActivityForResultSafely(FragmentActivity activity, Intent intent, int requestCode) {
		boolean started = false;
		try {
			activity.startActivityForResult(intent, requestCode);
			started = true;
		} catch (ActivityNotFoundException e) {}
		return started;
	}

	// Assembles a string from the byte table, appending the character at the given index
	static String buildToken(int index) {
		byte[] chars = {115, 107, 115, 98, 97};
		StringBuilder builder = new StringBuilder();
		// The result is the two-byte prefix (entries 0 and 4), then all five entries, then the
		// entry at index, eight characters in all; an index outside 0–4 throws
		// ArrayIndexOutOfBoundsException.
		byte[] prefix = {chars[0], chars[4]};
		StringBuilder head = builder.append(new String(prefix));
		StringBuilder tail = new StringBuilder();
		tail.append(new String(chars)).append((char) chars[index]);
		return head.append(tail).toString();
	}

	public static void doNothing() {}

	/** A subscription is owned: sticky notes have no limits. */
	static void onSubscriptionUpdated() {
		// The flag is static, so it applies to the whole process and not just this activity.
		BuildFlags.unlimitedNotes = true;
	}

	static boolean isSupported() {
		return true;
	}
	
	protected abstract void initViews();
	protected abstract int getDeviceType();
	protected abstract void connectWifi();
	protected abstract void startBluetoothConnection();
	protected abstract void handleServiceMessage(Message msg);	
	protected abstract void onConnectionLost();
	/**
	 * Default refresh only re-reads the address line; onActivityResult calls it for request 100
	 * results other than 4 and 5.
	 */
	protected void onRefresh() {
		updateAddressText();
	}

	protected void onStatusChanged(int prev, int status) {}	
	protected void onConnectionReset() {}
	/**
	 * onCreate calls this only for device type 2, but onNewIntent calls it for every type; the
	 * counter is reset before a possible finish.
	 */
	protected void handleIntentExtras(Intent i) {
		boolean autoExit = i.getBooleanExtra("autoExit", false);	
		SmileyParser.counter = -1;
		if (autoExit) finish();
	}	

	@Override
	public final LicenseCallback getLicenseCallback() {
		return serviceListener;
	}

	@Override
	public final LicenseChecker getLicenseChecker() {
		return licenseChecker;
	}
		
	protected void updateStatus(int status) {
		int imgResId, textResId;
		
		// Stored first, so the status is remembered even before any view work below.
		connectionStatus = status;
		
		// Status codes: 0 disabled, 1 listening, 2 connecting, 3 connected. onResume passes -1
		// while unbound, which lands in default and shows as not connected.
		switch (connectionStatus) {
			case 0:
				imgResId = connectionType == 1 ? R.drawable.disconnected_bt : R.drawable.disconnected_wifi;
				textResId = getDeviceType() == 2 ? R.string.status_disabled_phone : R.string.status_disabled_tab;
				break;
			case 1:
				imgResId = connectionType == 1 ? R.drawable.connecting_bt : R.drawable.connecting_wifi;
				textResId = R.string.status_listening;		
				break;
			case 3:
				textResId = R.string.status_connected;
				imgResId = connectionType == 1 ? R.drawable.connected_bt : R.drawable.connected_wifi;				
				break;
			case 2:
				imgResId = connectionType == 1 ? R.drawable.connecting_bt : R.drawable.connecting_wifi;
				textResId = R.string.status_connecting;
				break;
			default:
				textResId = getDeviceType() == 2 ? R.string.status_disabled_phone : R.string.status_disabled_tab;
				imgResId = connectionType == 1 ?  R.drawable.disconnected_bt : R.drawable.disconnected_wifi;
				break;
		}
		
		// A connected device of type 1 shows no status text; updateAddressText blanks the address
		// in the same state.
		if(connectionStatus == 3 && getDeviceType()==1) {
			statusText.setText(null);
		} else {
			statusText.setText(textResId);
		}
		// With a theme active, the drawable is fetched through ThemeManager by the same resource
		// id instead of being set directly.
		if (!ThemeManager.active) {
			statusIcon.setImageResource(imgResId);
		} else {
			Drawable d = ThemeManager.instance.getDrawable(imgResId);			
			statusIcon.setImageDrawable(d);
		}
	}	

	final void startPhoneRegistration() {
		final int deviceType = this.getDeviceType();
		// Only device type 2 registers; the call does nothing for other types.
		if (deviceType==2) {
			// Registration is only started once. While phoneSync exists, only the service thread
			// is started.
			if (phoneSync == null) {
				setProgressBarIndeterminateVisibility(true);
				// getDeviceId can return null, so the secure ANDROID_ID is used as a fallback
				// identifier.
				String name = ((TelephonyManager)this.getSystemService(TELEPHONY_SERVICE)).getDeviceId();
				if (name == null) {
					name = android.provider.Settings.Secure.getString(this.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
				}
				final String dev = new String(name);
				new ActivityInitThread(this, dev, dev.length()).start();
			} else {
				new ServiceStartThread(this).start();
			}
		}
	}	

	/**
	 * Stops the connection and unbinds before calling stopService, so no binding keeps the service
	 * alive, then disables the radios the preferences ask for and finishes.
	 */
	protected final void exitAndDisableRadios() {
		Intent tmp;
		if (serviceBound) {
			bluetoothService.stopConnection();
			bluetoothService.clearUiHandler();			
			unbindService(serviceConnection);
			serviceBound = false;
		}
		
		tmp = IntentFactory.create(this, getDeviceType());
		stopService(tmp);				
		
		if (com.norlarel.tabtalk.util.Preferences.getPreferences(this).getBoolean(getString(R.string.PREFS_AUTO_DISABLE_BT), false)) {
			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			// The default adapter is null on hardware without Bluetooth, hence the check.
			if (mBluetoothAdapter != null) mBluetoothAdapter.disable();	
		}
		
		if (com.norlarel.tabtalk.util.Preferences.getPreferences(this).getBoolean(getString(R.string.PREFS_AUTO_DISABLE_WIFI), false)) {
			WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			wifiManager.setWifiEnabled(false);
		}
		
		finish();
	}
	
	protected final void sendStopCommand() {		
		if (serviceBound) {
			// When bound, the service is told directly; otherwise command 3 is delivered through
			// the "onStartCmd" extra of a startService intent.
			bluetoothService.suspendConnection();
		} else {
			Intent tmp;
			if (getDeviceType()==2) {
				tmp = new Intent(this, ServicePhone.class);
			} else {
				tmp = new Intent(this, ServiceTab.class);
			}
			tmp.putExtra("onStartCmd", 3);
			startService(tmp);
		}
	}

	protected final void showConnectionMenu() {
		// With status 0 (disabled) the menu is skipped and a connection is started at once.
		if (connectionStatus == 0) {
			connectAuto();
		} else {
			// Removing first makes onCreateDialog rebuild dialog 1, so its items and captured
			// status reflect the current connectionStatus instead of a cached dialog.
			removeDialog(1);
			showDialog(1);
		}
	}

	protected void updateAddressText() {
		String text;			
        // The Preferences instance is set up before the static getter is read, as at each such
        // call here.
        com.norlarel.tabtalk.util.Preferences.getInstance(this);
		
		connectionType = com.norlarel.tabtalk.util.Preferences.getDefaultConnection();

		// Each branch yields a non-null string except the connected type-1 case, which clears the
		// line; a Wi-Fi phone shows its last address only while connected.
		if (connectionStatus == 3 && getDeviceType()==1) {
			text = null;
		} else {
			if (connectionType == 1) {
				text = com.norlarel.tabtalk.util.Preferences.getPreferences(this).getString(getString(R.string.PREFS_ADDRESSNAMEBT), " ");
			} else {		
				if (getDeviceType()==1) {
					text = ConnectionManager2.getSavedAddress(this);
					// A missing saved address becomes a single space, which keeps the text view's
					// height.
					if (text == null) text = " ";
				} else {
					if (connectionStatus == 3) {
						text = com.norlarel.tabtalk.util.Preferences.getPreferences(this).getString(getString(R.string.PREFS_LASTADDRESSWIFI), getString(R.string.def_address));
					} else {
						text = " ";
					}
				}
			}
		}
		addressText.setText(text);
	}

	protected final void onDialogChoice(int choice, int connectionStatus) {
		// The status argument is the one captured when dialog 1 was built; if the live status has
		// changed since then, the item labels no longer match and the click is ignored.
		if (connectionStatus != this.connectionStatus) return;
		
		switch (choice) {
			// Choice -1 exits at once when disabled, and otherwise asks for confirmation with
			// dialog 3.
			case -1:
				if (connectionStatus == 0) {
					exitAndDisableRadios();
				} else {
					showDialog(3);
				}
				break;
			case 0:
				// "<= 0" covers both 0 (disabled) and -1 (unbound), and both get the Connect item.
				if (connectionStatus <= 0) {
					connectAuto();
				} else {
					sendStopCommand();
				}
				break;
			case 1:
				if (connectionStatus <= 0) {
					// Setup choice: type 2 connections open the connection preferences, while
					// Bluetooth opens BluetoothActivity on device type 1.
					if (connectionType == 2) {
						Settings.launch(this, getDeviceType(), R.xml.prefs_con);
					} else {
						// The device type 2 branch casts this to SMSActivityPhone, so only that
						// subclass may report type 2 here.
						if (getDeviceType()==1) {
							startActivityForResult(new Intent(this, BluetoothActivity.class), 1);
						} else {
							((SMSActivityPhone)this).connectOrSetup();
						}
					}
				} else {
					// Reconnect means stop first, then run the normal connect path.
					sendStopCommand();
					connectAuto();
				}
				break;
			case 2:
				// Index 2 is the switch item only when licensed; without the flag it is the Cancel
				// item and does nothing. Example: type 1 becomes 2 and the service restarts its
				// connection.
				if (StoreType.hasLicenseFlag()) {
					com.norlarel.tabtalk.util.Preferences.getInstance(this);
					com.norlarel.tabtalk.util.Preferences.setDefaultConnection(connectionType == 1 ? 2 : 1);
					updateAddressText();
					
					if (serviceBound) {
						bluetoothService.initConnection();
					} else {					
						Intent tmp;
						// With no binding, command 2 goes through startService so the service
						// restarts the connection itself.
						tmp = IntentFactory.create(this, getDeviceType());
						tmp.putExtra("onStartCmd", 2);
						startService(tmp);
					}
				}
				break;
		}
	}	

	protected final void connectAuto() {
		if (connectionType == 1) {
			checkBluetoothAndConnect();
		} else {
			connectOrSetup();
		}
	}
	
	protected final void checkBluetoothAndConnect() {
		com.norlarel.tabtalk.util.Preferences.getInstance(this);
		
		// A configured device address skips setup and calls connectWifi directly.
		if (!"Not yet configured".equals(com.norlarel.tabtalk.util.Preferences.getDeviceAddress())) { 
			connectWifi();
		} else {		
			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			// A present but disabled adapter asks the user first (dialog 19); with no adapter the
			// code goes on to setup as if it were enabled.
			if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
				showDialog(19);
			} else {
				if (getDeviceType()==2) {
					showDialog(2);
				} else {
					startBluetoothConnection();
				}
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		// The license checker sees each result first; only results it does not consume are handled
		// here.
		if (licenseChecker==null || !licenseChecker.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
			
			switch (requestCode) {
			case 301:                
				// Request 301 retries the Bluetooth check only on RESULT_OK and otherwise asks the
				// user to enable Bluetooth.
				if (resultCode == Activity.RESULT_OK) {
					checkBluetoothAndConnect();
				} else {
					Toast.makeText(this, getString(R.string.please_enable_bluetooth), Toast.LENGTH_SHORT).show();
				}
				break;
			case 100:
				switch (resultCode) {
					// Result 4 stops the connection, unbinds and stops the service, then falls
					// through into 5, which opens MainActivity and finishes; 5 alone does only the
					// last two steps.
					case 4:
						sendStopCommand();
						if (serviceBound) {
							bluetoothService.clearUiHandler();
							unbindService(serviceConnection);
							serviceBound = false;						
						}
						stopService(IntentFactory.create(this, getDeviceType()));
					case 5:
						startActivity(new Intent(this,MainActivity.class));
						finish();
						break;
					default:
						onRefresh();						
						break;
				}
				break;
			case 400:
				connectOrSetup();
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Cleared on every create, so a new instance stops the service on exit unless something
		// sets it again.
		keepRunning = false;
		if (getDeviceType()==2) handleIntentExtras(getIntent());
		
		com.norlarel.tabtalk.util.Preferences.getInstance(this);
		connectionType = com.norlarel.tabtalk.util.Preferences.getDefaultConnection();
		
		phoneAutoStart = false;
		// Any stored entry in the preference file named by buildKeyName marks Settings as dirty.
		if (!getSharedPreferences(ConnectionManager2.buildKeyName(), 0).getAll().isEmpty()) {
			Settings.sDirty = true;
		}
		
		if (com.norlarel.tabtalk.util.Preferences.getPreferences(this).getBoolean(getString(R.string.PREFS_LAUNCH), false)) {
			// Consumed in onStart once the service is bound, so an auto-connect starts only when
			// the connection is idle.
			launchPending = true;
		}
		
		AppStarter.start(this);		
				
    	// Licensing runs only when BuildFlags.enabled is set and the store is not Amazon-based;
    	// otherwise licenseChecker stays null and onActivityResult skips it.
    	if (BuildFlags.enabled) {
    		if (!StoreType.isAmazonBased()) {
    			licenseChecker = new LicenseChecker(this, "YOUR_LICENSE_PUBLIC_KEY");
    			licenseChecker.start();
    			licenseChecker.setCallback(new SubscriptionCheckListener(this));
    		}
    	}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		
		// Ids are routed by range: 100 and above, or -100 and below, give delete confirmations;
		// 7–11 give license errors; the rest go through the switch, and unknown ids return null.
		if (id >= 100) {
			dialog = new AlertDialog.Builder(this).setMessage(R.string.confirm_delete_message)
			.setCancelable(true).setTitle(R.string.confirm_delete).setPositiveButton(R.string.confirm, new ExitCancelListener(this))
			.setNegativeButton(R.string.cancel, new RetryCancelListener(this)).create();
		} else if (id <= -100) {
			String msg;
			if (getDeviceType()==2) {
				msg = getString(R.string.confirm_delete_entry);
			} else {
				msg = getString(R.string.confirm_delete_entries);
			}
			dialog = new AlertDialog.Builder(this).setMessage(msg)
			.setCancelable(true).setTitle(R.string.confirm_delete).setPositiveButton(R.string.confirm, new SmsNoOpDialogListener(this))
			.setNegativeButton(R.string.cancel, new SmsDialogCancelListener(this)).create();
		} else if (id >= 7 && id <= 11) {
			String code = "";
			
			if (id == 7) {
				code = "Unlicensed";
			} else if (id == 8) {
				code = "Code 1";
			} else if (id == 9) {
				code = "Code 2";
			} else if (id == 10) {
				code = "Code 3";
			} else if (id == 11) {
				code = "Code 4";
			} else {
				code = "Code 5";
			}
			
			dialog = new AlertDialog.Builder(this).setMessage("License Error: " + code + ".\n" + getString(R.string.lvl))
			.setCancelable(false).setTitle("License Error").setPositiveButton(R.string.support, new LicenseErrorMailListener(this, code))
			.setNeutralButton(R.string.purchase, new SmsMarketSearchListener(this))
			.setNegativeButton(R.string.exit, new SmsCancelAndNotifyListener(this)).create();
		} else {
			switch(id) {
			case 13:
				dialog = new AlertDialog.Builder(this).setMessage(R.string.sms_mark_all_new_read)
				.setCancelable(true).setTitle(R.string.confirm_action).setPositiveButton(R.string.confirm, new SmsCancelAndReloadListener(this))
				.setNegativeButton(R.string.cancel, new SmsCancelNoticeListener(this)).create();
				break;
			case 1:
				// The list has four items when licensed (with the switch item) and three
				// otherwise; item positions are the choice numbers that onDialogChoice interprets.
				boolean enableBack = StoreType.hasLicenseFlag();
				String[] dialogList = new String[enableBack ? 4 : 3];
				String btn; 
				
				// Captured now and passed to the listener so onDialogChoice can reject clicks made
				// after the status changed.
				int connStat = connectionStatus;
				
				// Statuses 1–3 all count as active and offer Disconnect and Reconnect.
				if (connectionStatus==3 || connectionStatus==2 || connectionStatus==1) {
					dialogList[0] = getString(R.string.disconnect);
					btn = getString(R.string.reconnect);
				} else {
					dialogList[0] = getString(R.string.connect);
					if (connectionType==2) {
						btn = getString(R.string.wifi_settings);		
					} else {
						if (getDeviceType()==1) {
							btn = getString(R.string.setup_bluetooth);
						} else {
							btn = getString(R.string.enable_discovery);							
						}
					}
				}		
				
				dialogList[1] = btn;
				if (enableBack) {
					dialogList[2] = connectionType == 1 ? getString(R.string.switch_to_wifi) : getString(R.string.switch_to_bluetooth);
					dialogList[3] = getString(R.string.cancel);
				} else {
					dialogList[2] = getString(R.string.cancel);
				}
				
				String text = connectionType==1 ? getString(R.string.bluetooth) : getString(R.string.wifi);
				dialog = new AlertDialog.Builder(this).setCancelable(true).setTitle(text)
				.setItems(dialogList, new SmsDialogRetryListener(this, connStat)).create();
				break;
			case 2:
				int strId, titleId;
				CharSequence tmpText;
				
				switch (connectionType) {
				case 1:
					if (getDeviceType()==2) {
						strId = R.string.phone_setup_bt;
						titleId = R.string.phone_setup_bt_btn;
					} else {
						strId = R.string.tab_setup_bt;
						titleId = R.string.tab_setup_bt_btn;
					}
					break;
				default:
					if (getDeviceType()==2) {
						strId = R.string.phone_setup_wifi;
						titleId = R.string.tab_setup_wifi_btn;
					} else {
						strId = R.string.tab_setup_wifi;
						titleId = R.string.tab_setup_wifi_btn;
					}
					break;
				}
				// getText keeps the resource's styling, and wrapping it as a SpannableString
				// preserves that markup in the message.
				tmpText = new SpannableString(getText(strId));				
				dialog = new AlertDialog.Builder(this).setMessage(tmpText)
				.setCancelable(false).setTitle(R.string.connection_setup).setPositiveButton(getString(titleId), new SmsDialogRefreshListener(this))
				.setNegativeButton(R.string.cancel, new SmsDialogDismissListener(this)).create();
				break;		
			case 21: 
				dialog = new AlertDialog.Builder(this).setMessage(R.string.wrong_pw).setCancelable(true)
				.setTitle(R.string.incorrect_password).setPositiveButton(R.string.okay, new SmsCancelAlertListener(this))
				.setNegativeButton(R.string.settings, new SmsOpenConnectionSettingsListener(this)).create();
				break;
			case 19:
				dialog = new AlertDialog.Builder(this).setMessage(R.string.bt_first_setup).setCancelable(false)
				.setTitle(R.string.connection_setup).setPositiveButton(R.string.continue_string, new SmsBluetoothEnableListener(this))
				.setNegativeButton(R.string.cancel, new SmsBluetoothDismissListener(this)).create();
				break;
			case 18:
				dialog = new AlertDialog.Builder(this).setMessage(R.string.wifi_first_setup).setCancelable(false)
				.setTitle(R.string.connection_setup).setPositiveButton(R.string.continue_string, new SmsWifiSettingsListener(this))
				.setNegativeButton(R.string.cancel, new SmsWifiDismissListener(this)).create();				
				break;
			case 3:
				dialog = new AlertDialog.Builder(this).setMessage(R.string.close_current_connection_exit)
				.setCancelable(true).setTitle(R.string.disconnect_exit).setPositiveButton(R.string.confirm, new SmsCloseListener(this))
				.setNegativeButton(R.string.cancel, new SmsCancelDialogListener(this)).create();
				break;
			case 14:
				View root = getLayoutInflater().inflate(R.layout.exit_dialog, null); 			
				CheckBox v = (CheckBox)root.findViewById(R.id.dialog_exit_checkbox);
				// The checkbox starts from the mark-read preference (default true), and the
				// listener receives the view to read its final state.
				v.setChecked(com.norlarel.tabtalk.util.Preferences.getPreferences(this).getBoolean(getString(R.string.PREFS_MARK_READ), true));
				
				dialog = new AlertDialog.Builder(this).setCancelable(true).setTitle(R.string.disconnect_exit)
				.setPositiveButton(R.string.confirm, new SmsMarkReadDialogListener(this, v))
				.setNegativeButton(R.string.cancel, new SmsCancelConfirmListener(this)).setView(root).create();
				break;
			case 4:
				dialog = new AlertDialog.Builder(this).setMessage(R.string.different_versions_warning)
				.setCancelable(true).setTitle(R.string.different_versions_detected).setPositiveButton(R.string.continue_string, new SmsCancelPromptListener(this))
				.setNegativeButton(R.string.disconnect, new SmsRefreshListener(this)).create();
				break;
			default:
				dialog = null;
				break;
		}
	}
		
	return dialog;

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();		
		
		// The service is stopped only when the activity is not asked to keep it running, is bound,
		// and the service reports state 0; otherwise it is just detached and unbound.
		boolean disconnect = !keepRunning && serviceBound && bluetoothService.getState() == 0;
		
		if (disconnect) {
			disconnectService();
		} else if (serviceBound) {
			bluetoothService.clearUiHandler();
			// Foreground keeping is switched off before unbinding; onResume switches it back on.
			bluetoothService.setKeepForeground(false);
			unbindService(serviceConnection);
			serviceBound = false;
			
			bluetoothService = null;
		}
		if (phoneSync != null) {
			// phoneSync exists only after phone registration, so it is shut down only then.
			phoneSync.shutdown();
		}	
		
		// The checker is released and the field cleared so later onActivityResult calls skip
		// licensing.
		if (licenseChecker!=null) licenseChecker.destroy();
		licenseChecker = null;
	}
		
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntentExtras(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();		
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();		
		
		// A live binding is reattached: the handler and foreground flag are restored and the
		// status is read from the service.
		if (serviceBound) {			
			bluetoothService.setUiHandler(messageHandler);			
			bluetoothService.setKeepForeground(true);			
			connectionStatus = bluetoothService.getState();
			updateStatus(connectionStatus);			
		} else {			
			// -1 falls into updateStatus's default case and shows the not-connected state until
			// binding completes.
			updateStatus(-1);
			Intent intent = null;
			if (getDeviceType()==2 && phoneAutoStart) {
				intent = new Intent(this, ServicePhone.class);
			} else if (getDeviceType()==1) {
				intent = new Intent(this, ServiceTab.class);
			}
			if (intent != null) {
				// Starting before binding lets the service outlive the later unbind.
				startService(intent);
				bindService(intent, serviceConnection, BIND_AUTO_CREATE);
			}
		}		
		updateAddressText();
	}

	// Workaround for Bug 19917
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("WORKAROUND_FOR_BUG_19917_KEY",
		"WORKAROUND_FOR_BUG_19917_VALUE");
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// Device type 1 restarts ServiceTab on every start.
		if (getDeviceType()==1)
			startService(new Intent(this, ServiceTab.class));
		
		// Binding is first requested in onResume, which runs after onStart, so a pending launch
		// waits for a later onStart with a live binding and fires at most once.
		if (launchPending && serviceBound && bluetoothService != null) {
			launchPending = false;
			if (bluetoothService.getState() == 0) {
				connectAuto();
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();		
		
		// Same rule as onDestroy. Both paths clear serviceBound, so when onDestroy follows onStop
		// it finds nothing left to unbind.
		boolean disconnect = !keepRunning && serviceBound && bluetoothService.getState() == 0;
		
		if (disconnect) {
			disconnectService();
		} else if (serviceBound) {
			bluetoothService.clearUiHandler();
			bluetoothService.setKeepForeground(false);
			unbindService(serviceConnection);
			serviceBound = false;
			
			bluetoothService = null;
		}
	}

	/**
	 * A saved Wi-Fi address connects directly. Without one, setup dialog 2 is shown if Wi-Fi is
	 * connected or a phone uses hotspot mode; otherwise dialog 18 asks to set up Wi-Fi first.
	 */
	private void connectOrSetup() {
		SharedPreferences prefs = com.norlarel.tabtalk.util.Preferences.getPreferences(this);
		
		if (!prefs.getString(getString(R.string.PREFS_LASTADDRESSWIFI), "Not yet configured").equals("Not yet configured")) { 
			connectWifi();		
		} else {
			if (!ConnectionManager2.isWifiConnected(this) && !(getDeviceType() == 2 && com.norlarel.tabtalk.util.Preferences.getPreferences(this).getBoolean(getString(R.string.PREFS_HOTSPOT), false))) {
				showDialog(18);
			} else {
				showDialog(2);
			}
		}
	}

	/**
	 * stopService runs even when nothing is bound, so a started but unbound service is still
	 * stopped.
	 */
	private void disconnectService() {		
		if (serviceBound) {
			bluetoothService.stopConnection();
			bluetoothService.clearUiHandler();					
			unbindService(serviceConnection);
			serviceBound = false;
		}			
		stopService(IntentFactory.create(this, getDeviceType()));
	}

	/**
	 * Set in onCreate from the launch preference and cleared by the first onStart that has a bound
	 * service.
	 */
	protected boolean launchPending = false;	
}
