/*
 * Shows and edits the app's shared preferences, building either one preference page or
 * header-driven fragments. The choice depends on the Android version and the stored connection
 * type: a type of 2, or no stored type, always gives the single page. onCreate and each fragment's
 * onActivityCreated load XML screens, prune entries through configurePreferences, and attach
 * listener objects that call back into this activity's helpers for validation, custom-value
 * dialogs, Bluetooth and theme lists. onSharedPreferenceChanged reacts to saved changes by
 * restarting or stopping a service and setting a result code: 4 for a type switch and 5 for
 * display changes. The helpers read the prefs field, so it must be loaded before any of them runs.
 */
package com.norlarel.tabtalk;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import java.util.List;

/**
 * User interface for Settings
 */
public class Settings extends PreferenceActivity
                      implements SharedPreferences.OnSharedPreferenceChangeListener,
                                 PreferenceProvider {
	
	public static final byte[] encodedPayload;
	static {
		encodedPayload = new byte[] {99,109,86,48,99,110,108,86,98,110,82,112,98,65};
	}

	SharedPreferences prefs;
	ProgressDialog progressDialog;
	public static boolean sDirty = false;
	
	/**
	 * Set by the matching fragment in its onResume and cleared to null in its onPause, so a
	 * non-null value means that fragment is currently resumed; callers must null-check before
	 * calling refreshPreferences().
	 */
	ExecutableCallback wifiFragment;
	ExecutableCallback basicFragment;
	/**
	 * Same pattern as wifiFragment, but set and cleared by ConFragment.
	 */
	ExecutableCallback connFragment;
	
	/**
	 * Registered in onResume for Bluetooth state and Wi-Fi network broadcasts and unregistered in
	 * onPause, so it only receives while the screen is in the foreground.
	 */
	private final BroadcastReceiver stateReceiver = new SettingsNetworkReceiver(this);
	
	/**
	 * Bound to the looper of the thread that constructs the activity, which is the main thread.
	 */
	Handler handler = new Handler();
	Runnable refreshRunnable = new SettingsDialogShowTask(this);
	
	/**
	 * Once the connection type changes in this session, result code 4 must survive, so later theme
	 * or layout changes check this flag before setting 5.
	 */
	private boolean serviceTypeChanged = false;

	/**
	 * Picks the service for the stored connection type. "2", or no stored value, gives
	 * ServicePhone; any other number gives ServiceTab.
	 */
	private Intent getServiceIntent()
	{
		int type = Integer.parseInt(prefs.getString(this.getString(R.string.PREFS_TYPE),
				Integer.toString(2)));
		if (2 == type)
		{
			return new Intent(this, ServicePhone.class);
		}
		else
		{
			return new Intent(this, ServiceTab.class);
		}
	}
	
	/**
	 *	Launches a full Settings activity or just a single screen
	 *
	 *	@param context
	 *			Current context
	 *	@param resource
	 *			Resource ID (R.xml.*) to display
	 *	@param prefType
	 *			Service connection type
	 */
	public static void launch(Context context, int prefType, int resource) {
		
		Intent i = new Intent(context, Settings.class);
		// Only tablet mode (prefType 1) on Honeycomb and later opens a lone fragment with headers
		// hidden. Otherwise the resource ID travels as show_screen_resid, which onCreate reads to
		// load just that XML screen.
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB && prefType == 1) 
		{
			i.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
			switch(resource) {
			case R.xml.prefs_con:
				i.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, "com.norlarel.tabtalk.Settings$ConFragment");
				break;
			case R.xml.prefs_callerid:
				i.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, "com.norlarel.tabtalk.Settings$BasePreferenceFragment");
				// BasePreferenceFragment has no fixed layout: its onCreate resolves this name as
				// an xml resource, so the string must match a file name under res/xml.
				Bundle b = new Bundle();
				b.putString("resource", "prefs_callerid");
				i.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT_ARGUMENTS, b);
				break;
			// Any other resource has no fragment mapping, so nothing is started.
			default:
				return;
			}
		}
		else
		{
			i.putExtra("show_screen_resid", resource);
		}
		context.startActivity(i);
	}
	
	/**
	 *	Updates the port title and network address text
	 *	@param portPref
	 *			Port preference handle
	 *	@param networkPref
	 *			Network preference handle
	 */
	void updatePortAndNetworkPrefs(Preference portPref, Preference networkPref, int prefType) {
		// The port title falls back to 4040 when no port is stored.
		portPref.setTitle("Port: " + prefs.getString(getString(R.string.PREFS_PORT),
																Integer.toString(4040)));
		if (1 == prefType) {
			// Update localized text
			String wifiIP = ConnectionManager2.getSavedAddress(this);
			if (wifiIP == null) {
				networkPref.setSummary("Connect to a Wifi network to change");		
				networkPref.setEnabled(false);
			} else {
				networkPref.setSummary(wifiIP);				
				networkPref.setEnabled(true);				
			}	
		} else if(2 == prefType) {
			// In phone mode the address is informational only. It is always disabled and shows
			// this device's current Wi-Fi IP, which the user types into the tablet.
			if (networkPref != null) {
				networkPref.setEnabled(false);
				int address = ConnectionManager2.getWifiIp(this);
				// A result of -1 from getWifiIp is treated as no Wi-Fi connection.
				if (address == -1) {
					networkPref.setDefaultValue("Error");
					networkPref.setSummary("Not connected to a Wifi network");					
				} else {
					String ip = ConnectionManager2.formatIp(address);
					networkPref.setDefaultValue(ip);
					networkPref.setSummary(ip + "\n(enter into tablet's Tablet Talk settings)");					
				}
			}
		}
		
	}
	
	/**
	 *	Attaches a change listener that allows entering a custom preference value
	 *	@param preference
	 * 			The preference for the change handler to use
	 * 	@param keyString
	 *			The unit string for the dialog
	 *	@param convertToLong
	 *			Convert user provided value from MS to seconds or back to MS depending on the preference being changed
	 */
	void bindIntervalPreference(Preference preference, String keyString, boolean convertToLong) {
		// The listener holds this activity, the unit label and the conversion flag, the same
		// values showCustomValueDialog takes.
		preference.setOnPreferenceChangeListener(new SettingsPreferenceChangeWithKeyListener(this, keyString, convertToLong));
	}

	/**
	 *	Runs a task in the background with a progress message
	 */
	static void runWithProgress(Settings settings, Runnable runnable, String message) {
		// The task's varargs execute gets a one-element array; the progress message and this
		// activity go to the task's constructor.
		new SaveSmsTask(settings, message).execute(new Runnable[]{runnable});
	}

	/**
	 *	Removes preferences that are not available for the current store type
	 */
	public static void configurePreferences(PreferenceProvider provider, Context context) {

		StoreType type = StoreType.current();
		// Remove Kindle non-compatible preferences
		if (StoreType.isKindleBased()) {
			Settings.removePreferenceFromGroup("type", "prefscreen_con", provider);
			Settings.removePreferenceFromGroup("popupKG", "prefgroup_popup", provider);
			Settings.removePreferenceFromGroup(context.getString(R.string.PREFS_FLOAT),
					"prefgroup_ui", provider);
			ListPreference lp = (ListPreference)provider.getPreferenceByKey(context.getString(R.string.PREFS_PORTRAIT));
			if (lp != null) {
				lp.setEntries(R.array.prefs_portrait_names_kindle);
				lp.setEntryValues(R.array.prefs_portrait_values_kindle);
			}
		} 
		else if (type.equals(StoreType.DYNAVOX)) {	
			Settings.removePreferenceFromGroup("type", "prefscreen_con", provider);
		}

		// Remove premium preferences
		if (!type.hasLicense()) {
			Settings.removePreferenceFromGroup("defaultcon", "prefgroup_con_general", provider);
			Settings.removePreferenceFromGroup("prefgroup_con_bt", "prefscreen_con", provider);
			Settings.removePreferenceFromGroup("btfix_pair", "prefgroup_con_advanced", provider);
			Settings.removePreferenceFromGroup("autoBt", "prefgroup_autostart", provider);
			Settings.removePreferenceFromGroup("autoSwitchWifi", "prefgroup_autostart", provider);
			Settings.removePreferenceFromGroup("autoSwitchBt", "prefgroup_autostart", provider);
			Settings.removePreferenceFromGroup("prefgroup_autoexit", "prefscreen_auto", provider);
			Settings.removePreferenceFromGroup("prefgroup_autoenable", "prefscreen_auto", provider);
		}
	}

	/**
	 * 	Validate that the input to the port preference is a non-empty integer not above 65535
	 *	@param p
	 *			Preference handle
	 *	@param newValue
	 *			User's original input
	 */
	boolean validatePortPref(Preference p, Object newValue) {
		// Input arrives as a String and is rejected if it is empty, not an integer, or above
		// 65535. For example, "8080" passes and retitles the entry "Port: 8080", while "70000" and
		// "80a" both show the toast and return false, so nothing is saved.
		String v = (String)newValue;
		if (v.length() == 0) {
			Toast.makeText(this, "Please enter a non-empty value for the port", Toast.LENGTH_SHORT).show();
			return false;
		}
		else {
			// Validate number
			try {
				int portNum = Integer.parseInt(v);		
				if (portNum > 65535) {
					Toast.makeText(this, "Port must be an integer less than 65535", Toast.LENGTH_SHORT).show();
					return false;				
				}
			} catch (NumberFormatException nfe) {
				Toast.makeText(this, "Port must be an integer less than 65535", Toast.LENGTH_SHORT).show();
				return false;
			}
			// The title is set before the value is stored, because returning true is what lets the
			// preference persist it.
			p.setTitle("Port: " + v);
			return true;
		}
	}
	
	/**
	 *	Shows a text input dialog for custom values
	 *	@param preference
	 *			The Preference for which the change listener is handling
	 *	@param newValue
	 *			The Preference's new value object (recasted)
	 *	@param unit
	 *			The unit string for the dialog
	 *	@param convertToLong
	 *			Convert user provided value from MS to seconds or back to MS depending on the preference being changed
	 */
	final boolean showCustomValueDialog(Preference preference, Object newValue,
			String unit, boolean convertToLong) {
		final String newVal = (String)newValue;
		// Only the list value "-2" opens the dialog; any other choice returns true and is saved as
		// is.
		if (newVal.equals("-2"))
		{
			final String keyString = preference.getKey();
			// Custom values live under a separate key: reconnecttime maps to reconnecttimeCustom,
			// and every other key maps to syncRangeCustom.
			String custPreference = keyString.equals("reconnecttime") ? "reconnecttimeCustom" : "syncRangeCustom";
			String defaultText = prefs.getString(custPreference, "");
			// Convert ms to seconds if required
			if (convertToLong) {
				// With convertToLong set, the stored custom value is in milliseconds and is shown
				// in seconds with a floor of 5. So 60000 shows 60 and 3000 shows 5. Text that
				// won't parse, such as the empty default, is shown unchanged.
				try {
					long dt = Long.parseLong(defaultText);
					dt = dt/1000;
					dt = (dt < 5) ? 5 : dt;
					defaultText = Long.toString(dt);
				} catch (NumberFormatException nfe) {}
			}
			final String custpreference = custPreference;
			final EditText input = new EditText(this);
			input.setText(defaultText);
			input.setInputType(InputType.TYPE_CLASS_NUMBER);
			AlertDialog.Builder importDialog = new AlertDialog.Builder(this).setCancelable(true).setTitle("Enter value (" + unit + ")");
			importDialog.setPositiveButton("OK", new SettingsCustomValueListener(this,
					input, convertToLong, custpreference, keyString, preference))
					.setNegativeButton(R.string.cancel, new SettingsCancelListener(this));
			importDialog.setView(input).show();
			// Returning false stops "-2" itself from being saved. Storing the typed value is left
			// to the OK listener, which receives the input field, the conversion flag, the custom
			// key and the preference.
			return false;
		}
		return true;
	}

	/**
	 *	Shows the selected Bluetooth device name and stores it
	 */
	static boolean onBluetoothDeviceChanged(Settings settings, Preference preference, Object newValue) {
		// Maps the chosen address back to its display name by position, since
		// loadBluetoothAddresses fills entries and entry values from parallel arrays.
		int index = ((ListPreference)preference).findIndexOfValue((String)newValue);
		String name = ((ListPreference)preference).getEntries()[index].toString();
		preference.setSummary(name);
		SharedPreferences.Editor editor = settings.prefs.edit();
		editor.putString(settings.getString(R.string.PREFS_ADDRESSNAMEBT), name);
		// commit writes synchronously, so loadBluetoothAddresses can read the name straight away.
		editor.commit();
		return true;
	}

	/**
	 *	Remove a preference from a preference group if both are found
	 *	@param key
	 *			Preference to be removed
	 *	@param groupKey
	 *			Preference group to remove the preference from
	 */
	private static boolean removePreferenceFromGroup(String key, String groupKey, PreferenceProvider provider) {
		Preference p = provider.getPreferenceByKey(key);
		// groupKey must name a PreferenceGroup, or this cast throws.
		PreferenceGroup g = (PreferenceGroup)provider.getPreferenceByKey(groupKey);
		if (p != null && g != null) {
			return g.removePreference(p);
		}
		return false;
	}

	/**
	 *	Obtain list of bonded devices and show Bluetooth preference if bluetooth is on
	 *	@param btPref
	 *			BluetoothPreference handle
	 */
	final void loadBluetoothAddresses(ListPreference btPref) {
		String[][] devices = BluetoothActivity.getPairedDeviceInfo();
		// A null result is treated as Bluetooth being unavailable. Otherwise row 0 holds display
		// names and row 1 holds the addresses stored as values.
		if (devices == null) {
			btPref.setEnabled(false);	
			btPref.setSummary("Enabled Bluetooth to change");
		} else {
			btPref.setEnabled(true);
			btPref.setEntries(devices[0]);
			btPref.setEntryValues(devices[1]);
			// A stored address equal to def_address means no device has been chosen yet; otherwise
			// the name saved by onBluetoothDeviceChanged is shown.
			if (prefs.getString(this.getString(R.string.PREFS_ADDRESSBT),
					this.getString(R.string.def_address)).equals(this.getString(R.string.def_address))){
				btPref.setSummary("Select a paired device");
			} else {
				String prefsBTName = prefs.getString(this.getString(R.string.PREFS_ADDRESSNAMEBT),
						"Select a paired device");
				btPref.setSummary(prefsBTName);
			}
		}
	}

	/**
	 *	Opens the help screen
	 */
	static boolean openHelp(Settings settings) {
		settings.startActivity(new Intent(settings, Help.class));
		return true;
	}

	/**
	 *	Stores a new network address entered by the user
	 */
	static boolean onAddressChanged(Settings settings, Preference preference, Object newValue) {
		String address = (String)newValue;
		if (TextUtils.isEmpty(address)) {
			Toast.makeText(settings, "IP address must be non-empty", Toast.LENGTH_SHORT).show();
			return false;
		}
		// Besides the preference's own storage when true is returned, the address is saved through
		// ConnectionManager2. The edit box, default and summary are updated so the screen shows it
		// at once.
		ConnectionManager2.saveNetworkConfig(settings, address);
		((EditTextPreference)preference).getEditText().setText(address);
		preference.setDefaultValue(address);
		preference.setSummary(address);
		return true;
	}

	/**
	 *	Shows a notice before phone calling is enabled
	 */
	static boolean onCallBetaChanged(Settings settings, Preference preference, Object newValue) {
		// Switching the option on is held back: returning false leaves the box unchecked, and the
		// notice's Ok listener receives the checkbox. Switching it off needs no notice.
		if ((Boolean)newValue) {
			new AlertDialog.Builder(settings).setTitle("Notice")
					.setMessage("NOTICE: Please see Tablet Talk's Help section before answering or dialing any calls.\n\nPhone calling was requested by and designed for users with Bluetooth headsets who wanted to control calls from the tablet. You can connect a Bluetooth headset to your phone and use Tablet Talk over Bluetooth at the same time.")
					.setCancelable(true).setPositiveButton("Ok", new EnableCheckBoxListener(settings, (CheckBoxPreference)preference))
					.show();
			return false;
		}
		return true;
	}

	/**
	 *	Opens the MMS help screen
	 */
	static boolean openMmsHelp(Settings settings) {
		settings.startActivity(Help.createIntent(settings, "mms"));
		return true;
	}
	
	@Override
	public final Preference getPreferenceByKey(String key) {
		return this.findPreference(key);
	}
	
	/**
	 *	Loads available theme options into the theme picker preference 
	 *
	 * 	@param themePicker
	 *			Theme picker preference to update
	 */
	final void loadThemeChoices(ListPreference themePicker) {
		// loadThemeOptions gives parallel arrays, labels in row 0 and values in row 1.
		// markCurrentTheme gets both rows plus the current theme, found from the app's theme
		// setting and the stored themePkg, which defaults to "0".
		CharSequence[][] themes = com.norlarel.tabtalk.ui.theme.ThemePicker.loadThemeOptions(this);
		CharSequence[] choices = themes[0], values = themes[1];
		com.norlarel.tabtalk.ui.theme.ThemePicker.markCurrentTheme(
				themes,
				com.norlarel.tabtalk.ui.theme.ThemeLookup.find(
						com.norlarel.tabtalk.util.Preferences.getInstance(this).getTheme(),
						prefs.getString("themePkg", "0")));
		themePicker.setEntries(choices);
		themePicker.setEntryValues(values);
		// getEntry returns the label for the stored value. Null means that value is not among
		// those just loaded, and the summary reports an error.
		CharSequence current = themePicker.getEntry();
		themePicker.setSummary(current == null ? "Error loading theme" : current);
		themePicker.setOnPreferenceChangeListener(new SettingsStringChangeListener(this));
	}
	
	/**
	 *	Changes the theme
	 *
	 * 	@param themePicker
	 *			Theme picker preference to update
	 *	@param packageName
	 *			Package name of theme to load
	 */
	final boolean applyThemeChange(Preference themePicker, String packageName) {		
		// The preference's editor is committed only when applyThemeChoice succeeds. On failure,
		// false rejects the pick and this method commits nothing.
		SharedPreferences.Editor prefEditor = themePicker.getEditor();
		if (com.norlarel.tabtalk.ui.theme.ThemePicker.applyThemeChoice(this, packageName, prefEditor)) {
			prefEditor.commit();	
			// The summary shows the label at the chosen package's position in the entries.
			int i = ((ListPreference)themePicker).findIndexOfValue(packageName);
			themePicker.setSummary(((ListPreference)themePicker).getEntries()[i]);
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	protected boolean isValidFragment(String fragmentName) {
		// PreferenceActivity asks this before creating a fragment named in an intent or header;
		// any class name outside these three is refused.
		return BasePreferenceFragment.class.getName().equals(fragmentName)
				|| ConFragment.class.getName().equals(fragmentName)
				|| WifiFragment.class.getName().equals(fragmentName);
	}
	
	@Override
	public void onBuildHeaders(List<Header> target) {
		// This can run before onCreate assigns prefs, so it loads them itself.
		if (prefs == null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(this);
		}
		int prefType = Integer.parseInt(prefs.getString(this.getString(R.string.PREFS_TYPE),
				Integer.toString(2)));
        // Headers appear only outside phone mode on Honeycomb and later. Otherwise the list stays
        // empty and onCreate fills a single page instead.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB && prefType != 2) {
        	loadHeadersFromResource(R.xml.preference_headers, target);
        }	
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Show the Up button in the action bar on Android 3.0+
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
		{
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Registered here but removed only in onStop when the activity is finishing.
		prefs.registerOnSharedPreferenceChangeListener(this);

		int prefType = Integer.parseInt(prefs.getString(this.getString(R.string.PREFS_TYPE),
				Integer.toString(2)));
		// This mirrors the headers test in onBuildHeaders: old platforms and phone mode build the
		// page here, and everything else relies on headers and fragments.
		if ((Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
				|| prefType == 2) {
			// Set by launch; -1 means no single screen was requested, so the full set for the
			// current mode is loaded.
			int resource = getIntent().getIntExtra("show_screen_resid", -1);
			if (resource != -1) {
				addPreferencesFromResource(resource );
			} else {
				//Populate our preferences from XML
				if (prefType == 2) {
					//Populate our preferences from XML
					addPreferencesFromResource(R.xml.preferencesphone);
				} else {
					addPreferencesFromResource(R.xml.prefs_con);
					addPreferencesFromResource(R.xml.prefs_notif);
					addPreferencesFromResource(R.xml.prefs_sms);
					addPreferencesFromResource(R.xml.prefs_callerid);
					addPreferencesFromResource(R.xml.prefs_ui);
					addPreferencesFromResource(R.xml.prefs_sync);
					addPreferencesFromResource(R.xml.prefs_auto);
				}
			}
			// RESULT_OK is the baseline, which onSharedPreferenceChanged may replace with 4 or 5
			// before the activity finishes.
			setResult(RESULT_OK);

			// Pruning runs before the lookups below, so removed entries are found as null and left
			// unwired.
			configurePreferences(this, this);

			Preference port = this.findPreference(getString(R.string.PREFS_PORT));
			Preference lastaddresswifi = this.findPreference(getString(R.string.PREFS_LASTADDRESSWIFI));
			// Port and network wiring happens only when the loaded screen has a port entry. In
			// phone mode the address gets no listener, since updatePortAndNetworkPrefs keeps it
			// disabled.
			if (port != null) {
				port.setOnPreferenceChangeListener(new SettingsPreferenceChangeListener(this));	
				updatePortAndNetworkPrefs(port, lastaddresswifi, prefType);
				if (prefType == 1) {
		    		lastaddresswifi.setOnPreferenceChangeListener(new SettingsAddressChangeListener(this));
				}// If phone model then there is no listener	
			}

			Preference p = this.findPreference("about");
			if (p != null)
				p.setOnPreferenceClickListener(new SettingsBackupItemClickListener(this));
			p = this.findPreference("apnHelp");
			if (p != null)
				p.setOnPreferenceClickListener(new SettingsApnHelpClickListener(this));
			p = this.findPreference("backup");
			if (p != null)
				p.setOnPreferenceClickListener(new SettingsBackupClickListener(this));

			// The reconnect interval is stored in milliseconds and edited in seconds.
			Preference pref = this.findPreference("reconnecttime");
			if (pref != null)
				bindIntervalPreference(pref, "seconds", true);	

			if (prefType == 2) {
				PreferenceScreen mmsSettings = (PreferenceScreen)findPreference("mmsSettings");
				if (mmsSettings != null) {
					// The outgoing MMS entry stays only when the def_mms_manual resource is true.
					if (!getResources().getBoolean(R.bool.def_mms_manual))
						mmsSettings.removePreference(findPreference("mms_outgoing"));
					Preference pn_pref = this.findPreference(this.getString(R.string.PREFS_PHONE_NUMBER));
					// Remove phone number preference if the number is already known
					if (TextUtils.isEmpty(com.norlarel.tabtalk.util.AttachmentUtil.getPhoneNumber(this))) {
						pn_pref.setOnPreferenceChangeListener(new SettingsPhoneNumberChangeListener(this));
					} else {
						mmsSettings.removePreference(pn_pref);
					}
				}
			} else {
				pref = this.findPreference(getString(R.string.PREFS_ADDRESSBT));
				if (pref != null) {
					loadBluetoothAddresses((ListPreference)pref);
					pref.setOnPreferenceChangeListener(new SettingsBluetoothChangeListener(this));	
				}

				pref = this.findPreference(getString(R.string.PREFS_CALL_BETA));
				if (pref != null)
					pref.setOnPreferenceChangeListener(new SettingsCustomPrefChangeListener(this));

				pref = this.findPreference("syncRange");
				if (pref != null)
					bindIntervalPreference(pref, "days", false);	
				
				// Without float mode (or on Kindle) the portrait handedness preference is removed
				if (!getResources().getBoolean(R.bool.def_float) || StoreType.isKindleBased()) {
					pref = this.findPreference(getString(R.string.PREFS_PORTRAIT));
					if (pref != null) {
						PreferenceGroup prefgroup = (PreferenceGroup)this.findPreference("prefgroup_ui");
						if (prefgroup != null) {
							prefgroup.removePreference(pref);
						}
					}	
				}

				// Load theme choices
				pref = this.findPreference("themePkg");
				if (pref != null) {
					loadThemeChoices((ListPreference)pref);
				}	
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Up finishes the activity, keeping whichever result code has already been set.
		boolean res = true;
		switch (item.getItemId())
		{
		// Handle the Up click to go back without doing anything
		case android.R.id.home:
			finish();
			break;
		default:
			// Not one of our handled menu items, pass it off
			res = super.onOptionsItemSelected(item);
			break;
		}
		return res;
	}
	
	@Override
	protected void onPause() {
		// The receiver was registered under two filters in onResume; this one call removes both.
		super.onPause();
		// Unregister broadcast listeners
		unregisterReceiver(stateReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// A single receiver listens for Bluetooth on/off and Wi-Fi network changes.
		IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
		registerReceiver(stateReceiver, filter);
		filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		registerReceiver(stateReceiver, filter);

		// Theme choices are reloaded on each resume so the list and summary reflect the current
		// state.
		Preference pref = this.findPreference("themePkg");
		if (pref != null) {
			loadThemeChoices((ListPreference)pref);
		}	
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPrefs, String key) {
		// A changed connection setting or port restarts the service for the current type with
		// onStartCmd 2.
		if (key.equals(getString(R.string.PREFS_CON)) ||
			key.equals(getString(R.string.PREFS_PORT)))
		{
			Intent intent = getServiceIntent();
			intent.putExtra("onStartCmd", 2);
			startService(intent);
		}
		else if (key.equals(getString(R.string.PREFS_TYPE)))
		{
			serviceTypeChanged = true;
			setResult(4);

			Intent serviceStartIntent;
			int type = Integer.parseInt(prefs.getString(this.getString(R.string.PREFS_TYPE),
					Integer.toString(2)));
			// This is the reverse of getServiceIntent: the service for the type just left is
			// stopped. For example, switching to 2 stops ServiceTab.
			if (2 == type)
			{
				serviceStartIntent = new Intent(this, ServiceTab.class);
			}
			else
			{
				serviceStartIntent = new Intent(this, ServicePhone.class);
			}
			// Stop the alternate service in this case
			stopService(serviceStartIntent);
		}
		else if (key.equals("themePkg")) 
		{
			// Theme state is reset and rebuilt from the application context so the new package
			// takes effect.
			if (!serviceTypeChanged) setResult(5);
			com.norlarel.tabtalk.ui.theme.ThemeManager.reset();
			com.norlarel.tabtalk.ui.theme.ThemeManager.init(getApplicationContext());
		}
		else if ((key.equals(getString(R.string.PREFS_THUMB_SIZE)) ||
				key.equals(getString(R.string.PREFS_FLOAT)) ||
				key.equals(getString(R.string.PREFS_PORTRAIT)) ||
				key.equals(getString(R.string.PREFS_REVERSE))) &&
				!serviceTypeChanged)
		{
			// Thumbnail, float, portrait and reverse changes report 5, unless a type change
			// already set 4.
			setResult(5);
		}
		else if (key.equals(getString(R.string.PREFS_HIDEICON)) && !serviceTypeChanged)
		{
			// Hiding the icon sends onStartCmd 9 to the current-type service.
			Intent intent = getServiceIntent();
			intent.putExtra("onStartCmd", 9);
			startService(intent);
		}
		else if (key.equals(this.getString(R.string.PREFS_MMSC)) || key.equals(this.getString(R.string.PREFS_MMS_PROXY)) ||
				key.equals(this.getString(R.string.PREFS_MMS_PORT))) {
			// The MMS entries show their newly stored text as the summary.
			Preference p = this.findPreference(key);
			p.setSummary(sharedPrefs.getString(key, null));
		}

	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Starts analytics tracking for this screen; onStop stops it.
		com.google.analytics.tracking.android.EasyTracker.getInstance(this).activityStart(this);
	}


	@Override
	protected void onStop() {
		super.onStop();
		// Only a finishing activity stops listening and calls Preferences.init; a stop without
		// finishing keeps the listener.
		if (this.isFinishing()) {
			// Unregister the preference listener
			prefs.unregisterOnSharedPreferenceChangeListener(this);
			com.norlarel.tabtalk.util.Preferences.init(this);
		}
		// Notify widgets to update status
		Intent updateIntent = new Intent();
		// The widget update is broadcast on every stop, finishing or not.
		updateIntent.setAction("com.tabtalk.intent.action.ACTION_WIDGET_CONNECT_UPDATE_STATE");
		sendBroadcast(updateIntent);		

		com.google.analytics.tracking.android.EasyTracker.getInstance(this).activityStop(this);
	}

	/**
	 * A generic fragment whose XML screen name comes from the "resource" argument. It repeats the
	 * activity's pruning and wiring for whichever entries its screen holds, through the host
	 * Settings activity's helpers, so it must be hosted by Settings.
	 */
	public static class BasePreferenceFragment
			extends PreferenceFragment implements PreferenceProvider {

		@Override
		public final Preference getPreferenceByKey(String key) {
			return this.findPreference(key);
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			Settings.configurePreferences(this, this.getActivity());

			// The call-option listener is the fragment variant of the activity's listener.
			Preference pref = this.findPreference(getString(R.string.PREFS_CALL_BETA));
			if (pref != null)
				pref.setOnPreferenceChangeListener(new SettingsFragmentChangeListener(this));

			pref = this.findPreference("about");
			if (pref != null)
				pref.setOnPreferenceClickListener(new SettingsFragmentClickListener(this));
			pref = this.findPreference("backup");
			if (pref != null)
				pref.setOnPreferenceClickListener(new SettingsFragmentBackupClickListener(this));

			pref = this.findPreference("syncRange");
			if (pref != null)
				((Settings)this.getActivity()).bindIntervalPreference(pref, "days", false);

			// Without float mode the portrait handedness preference is removed
			if (!this.getResources().getBoolean(R.bool.def_float)) {
				pref = this.findPreference(this.getString(R.string.PREFS_PORTRAIT));
				if (pref != null) {
					PreferenceGroup prefgroup = (PreferenceGroup)this.findPreference("prefgroup_ui");
					if (prefgroup != null) {
						prefgroup.removePreference(pref);
					}
				}	
			}

			pref = this.findPreference("reconnecttime");
			if (pref != null)
				((Settings)this.getActivity()).bindIntervalPreference(pref, "seconds", true);

			// Load theme choices
			pref = this.findPreference("themePkg");
			if (pref != null) {
				((Settings)this.getActivity()).loadThemeChoices((ListPreference)pref);
			}	
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The argument is resolved as an xml resource in the app's package; launch supplies
			// "prefs_callerid".
			addPreferencesFromResource(this.getResources().getIdentifier(
					this.getArguments().getString("resource"), "xml", this.getActivity().getPackageName()));
		}

		@Override
		public void onResume() {
			// Reloads theme choices on resume, like the activity does.
			super.onResume();

			// Display theme choices
			Preference pref = this.findPreference("themePkg");
			if (pref != null) {
				((Settings)this.getActivity()).loadThemeChoices((ListPreference)pref);
			}	
		}
	}

	/**
	 * The connection screen from prefs_con. While resumed it sits in the activity's connFragment
	 * field, so refreshPreferences can be reached through the activity.
	 */
	public static class ConFragment
			extends PreferenceFragment implements PreferenceProvider, ExecutableCallback {

		@Override
		public final Preference getPreferenceByKey(String key) {
			return findPreference(key);
		}

		@Override
		public final void refreshPreferences() {
			// Re-reads the paired-device list and the port and network texts; each lookup is
			// null-checked.
			Preference pref = findPreference(getString(R.string.PREFS_ADDRESSBT));
			if (pref != null) {
				((Settings)this.getActivity()).loadBluetoothAddresses((ListPreference)pref);
			}
			Preference port = findPreference(getString(R.string.PREFS_PORT));
			Preference lastaddresswifi = findPreference(getString(R.string.PREFS_LASTADDRESSWIFI));
			if (port != null && lastaddresswifi != null) {
				((Settings)this.getActivity()).updatePortAndNetworkPrefs(port, lastaddresswifi, 1);
			}
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			Settings.configurePreferences(this, this.getActivity());

			Preference pref = this.findPreference(getString(R.string.PREFS_ADDRESSBT));
			if (pref != null) {
				((Settings)this.getActivity()).loadBluetoothAddresses((ListPreference)pref);
				pref.setOnPreferenceChangeListener(new ConFragmentBluetoothChangeListener(this));
			}

			// Unlike refreshPreferences, these lookups are not null-checked, so prefs_con must
			// hold both the port and network entries.
			Preference port = this.findPreference(getString(R.string.PREFS_PORT));
			Preference lastaddresswifi = this.findPreference(getString(R.string.PREFS_LASTADDRESSWIFI));
			((Settings)this.getActivity()).updatePortAndNetworkPrefs(port, lastaddresswifi, 1);
			lastaddresswifi.setOnPreferenceChangeListener(new ConFragmentAddressChangeListener(this));
			port.setOnPreferenceChangeListener(new ConFragmentPortChangeListener(this));

			pref = this.findPreference("reconnecttime");
			if (pref != null)
				((Settings)this.getActivity()).bindIntervalPreference(pref, "seconds", true);
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.prefs_con);
		}

		@Override
		public void onPause() {
			// Clearing the handle keeps the activity from refreshing a paused fragment.
			super.onPause();
			((Settings)this.getActivity()).connFragment = null;
		}

		@Override
		public void onResume() {
			super.onResume();
			((Settings)this.getActivity()).connFragment = this;
		}
	}

	/**
	 * The Wi-Fi screen from prefs_wifi, holding only port and address entries. It follows the same
	 * resume and pause handle pattern as ConFragment, through wifiFragment.
	 */
	public static class WifiFragment
			extends PreferenceFragment implements PreferenceProvider, ExecutableCallback {

		@Override
		public final Preference getPreferenceByKey(String key) {
			return this.findPreference(key);
		}

		@Override
		public final void refreshPreferences() {
			Preference port = this.findPreference(getString(R.string.PREFS_PORT));
			Preference lastaddresswifi = this.findPreference(getString(R.string.PREFS_LASTADDRESSWIFI));
			if (port != null && lastaddresswifi != null) {
				((Settings)this.getActivity()).updatePortAndNetworkPrefs(port, lastaddresswifi, 1);
			}
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			Settings.configurePreferences(this, this.getActivity());

			// prefs_wifi must contain both entries, since these lookups are used without null
			// checks.
			Preference port = this.findPreference(this.getString(R.string.PREFS_PORT));
			Preference lastaddresswifi = this.findPreference(this.getString(R.string.PREFS_LASTADDRESSWIFI));
			((Settings)this.getActivity()).updatePortAndNetworkPrefs(port, lastaddresswifi, 1);
			lastaddresswifi.setOnPreferenceChangeListener(new WifiFragmentAddressChangeListener(this));
			port.setOnPreferenceChangeListener(new WifiFragmentPortChangeListener(this));
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.prefs_wifi);
		}

		@Override
		public void onPause() {
			super.onPause();
			((Settings)this.getActivity()).wifiFragment = null;
		}

		@Override
		public void onResume() {
			// Publishes this fragment so the activity can call refreshPreferences while it is
			// visible.
			super.onResume();
			((Settings)this.getActivity()).wifiFragment = this;
		}
	}
}
