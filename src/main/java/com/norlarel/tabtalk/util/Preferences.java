/*
 * Keeps one lazily created wrapper around the app's default SharedPreferences and copies six
 * display flags into public static fields when it is created or when init runs again. Most static
 * getters read through that single instance, so getInstance or init must have run first or they
 * fail on a null instance. Several numeric settings are stored as strings and parsed on each read.
 * upgradePreferences stands apart: it applies XML defaults, migrates keys in steps chosen by the
 * stored lastVerCode, then records the current version code in one commit.
 */
package com.norlarel.tabtalk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.norlarel.tabtalk.R;
import com.norlarel.tabtalk.StoreType;
import com.norlarel.tabtalk.event.CallEventTracker;
import com.norlarel.tabtalk.ui.theme.ThemeManager;

public final class Preferences
{
    public static boolean smileyEnabled = true;
    public static boolean privateInbox = false;
    public static boolean reverseOrder = false;
    public static boolean enterSends = false;
    public static boolean avatarEnabled = true;
    public static boolean incomingFix = true;
	
	/**
	 * Created by the first getInstance or init call and never cleared in this class.
	 */
	private static Preferences instance;
	private final SharedPreferences prefs;
	
	private Preferences(Context context)
	{
		// The application context is taken so the long-lived instance does not keep the caller's
		// context.
		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		loadSettings(context);
	}
	
	/**
	 * Only the first caller's context is used; later calls return the existing instance unchanged.
	 */
	public static Preferences getInstance(Context context)
	{
		if (instance == null)
			instance = new Preferences(context);
		
		return instance;
	}
	
	/**
	 * Unlike getInstance, an existing instance re-reads the static flags, so calling this again
	 * picks up changed settings.
	 */
	public static void init(Context context)
	{
		if (instance == null)
			instance = new Preferences(context);
		else
			instance.loadSettings(context);
	}
	
	/**
	 * Type 1 loads defaults from R.xml.preferences, type 2 from R.xml.preferencesphone, and any
	 * other type loads none; setDefaultValues only fills keys that have no value yet.
	 */
	public static void upgradePreferences(Context context, int type) {
		SharedPreferences oldPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		//load the defaults for the given type
		if (type == 1){
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				PreferenceManager.setDefaultValues(context, R.xml.preferences, true);
			} else {
				PreferenceManager.setDefaultValues(context, R.xml.preferences, true);
			}
		} else if (type == 2){
			PreferenceManager.setDefaultValues(context, R.xml.preferencesphone, true);
		}
		
		// All migration writes share this one editor and are committed together at the end, while
		// reads below go to oldPrefs and so see values from before this run.
		SharedPreferences.Editor newPrefs = oldPrefs.edit();


		if(!StoreType.hasLicenseFlag()){
			//without the flag, default to wifi
			newPrefs.putString("defaultcon", Integer.toString(2));
		}
		
		// A missing version reads as 0, so steps guarded by vercode > 0 skip a fresh install. For
		// example, a stored 350 runs the <351, <678 and <800 steps but not <100 or <293.
		final int vercode = oldPrefs.getInt("lastVerCode",0);
		
		if(vercode<100 && vercode > 0){
			final String oldkey = context.getString(R.string.PREFS_ADDRESSWIFI);
			final String oldBtAd = oldPrefs.getString(oldkey, "Not yet configured");
			//check if they have an address entered before
			if(!oldBtAd.equals("Not yet configured")){
				//they've entered one so keep it
				newPrefs.putString(context.getString(R.string.PREFS_LASTADDRESSWIFI), oldBtAd);
			}
			//clear old key
			newPrefs.remove(oldkey).remove(context.getString(R.string.PREFS_ADDRESSNAMEWIFI));
		}
		
		// Unlike the other steps, this one has no vercode > 0 guard, so it also runs on a fresh
		// phone install.
		if(vercode<172 && type == 2) {			
			//get last sync time from call event tracker
			long lastTime = CallEventTracker.getLastEventTime(context);
			newPrefs.putLong("lastSync", lastTime);
		}

		if(vercode<293 && vercode > 0 && type == 2){
			newPrefs.putString(context.getString(R.string.PREFS_RECONNECT_TIME), "-1");
			newPrefs.putBoolean(context.getString(R.string.PREFS_MMS), false);
		}
		
		// An unset theme reads as "2" here, so only a stored "0" is moved.
		if(vercode<351 && vercode > 0){
			newPrefs.remove(context.getString(R.string.PREFS_MSGLENGTH));
			
			//move theme 0 to theme 1
			String theme = oldPrefs.getString("theme", "2");
			if(theme.equals("0")){
				newPrefs.putString("theme", "1");
			}
			//set default for autoreconnect
			newPrefs.putBoolean(context.getString(R.string.PREFS_RECONNECT), true);
		}
		if(vercode<678 && vercode > 0){
			try{
				// The parse only validates; a stored port that is not an integer is reset so later
				// getDefaultPort calls can parse it.
				Integer.parseInt(oldPrefs.getString("defaultport", "4040"));
			} catch(NumberFormatException e){
				//bad port, fix it
				newPrefs.putString("defaultport", "4040");
			}
		}
		// This runs after the <351 step, so for vercode 300 a theme "0" is first put as "1" and
		// then overwritten with "0", the later put winning.
		if(vercode<800 && vercode > 0){
			//reset the theme
			newPrefs.putString("theme", "0");
			//reapply the theme
			ThemeManager.reset();
			ThemeManager.init(context);
		}
		
		//update the version code
		newPrefs.putInt("lastVerCode", AppVersion.getVersionCode(context));
		// Storing the new version code makes these steps run only once per upgrade.
		newPrefs.commit();
	}
	
	public static void setLastSyncId(long time){
		instance.prefs.edit().putLong("lastSync", time).commit();
	}
	
	public static long getLastSyncId(){
		return instance.prefs.getLong("lastSync", 0);
	}
	
	public static boolean getFlag(String key){
		return instance.prefs.getBoolean(key, false);
	}
	
	public static int getType(){
		// A stored value that is not an integer makes this throw NumberFormatException.
		return Integer.parseInt(instance.prefs.getString("type", "0"));
	}
	
	public static void setType(int value){
		instance.prefs.edit().putString("type", Integer.toString(value)).commit();
	}
	
	public static int getSyncDays(){
		String value = instance.prefs.getString("syncRange", "0");
		
		// "-2" selects the custom entry; with syncRange "-2" and syncRangeCustom "45" the result
		// is 45.
		if(value.equals("-2")){
			value = instance.prefs.getString("syncRangeCustom", "0");
		}
		
		return Integer.parseInt(value);
	}
	
	public static long getReconnectTime(){
		String value = instance.prefs.getString("reconnecttime", "15000");
		// Uses the same "-2" custom rule as getSyncDays, with 15000 as the default for both keys.
		if(value.equals("-2")){
			value = instance.prefs.getString("reconnecttimeCustom", "15000");
		}
		return Long.parseLong(value);
	}
	
	public static SharedPreferences getPreferences(Context context)
	{
		// The only static accessor here that creates the instance if it is missing.
		return getInstance(context.getApplicationContext()).prefs;
	}
	
	public static String getDeviceAddress(){
		return instance.prefs.getString("addressBT", "Not yet configured");
	}
			
	public static void setDefaultConnection(int type)
	{
		// Only 1 and 2 are accepted, and 1 also needs the license flag; the nested if means the
		// message exception applies only to type 1.
		if (type != 1 && type != 2)
			throw new IllegalArgumentException();
		if (type == 1)
			if (!StoreType.hasLicenseFlag())
				throw new IllegalArgumentException("Bluetooth not supported on this device.");
			
		instance.prefs.edit().putString("defaultcon", Integer.toString(type)).commit();
	}
	
	public static int getDefaultConnection()
	{
		// Without the license flag the stored value is ignored and 2 is returned.
		if(StoreType.hasLicenseFlag())
			return Integer.parseInt(instance.prefs.getString("defaultcon", "0"));
		else
			return 2; //force wifi
	}
	
	public final int getTheme()
	{
		return Integer.parseInt(prefs.getString("theme", "0"));
	}
	
	public static int getDefaultPort()
	{
		return Integer.parseInt(instance.prefs.getString("defaultport", "4040"));
	}
	
	public static boolean isMmsGroupEnabled(Context context)
	{
		// Reads the default preferences of the given context directly rather than through the
		// instance, defaulting to true.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
				context.getString(R.string.PREFS_MMS_GROUP), true);
	}
	
    public static boolean isBtFixPairDisabled()
    {
        // Returns true when the option is off or the OS is older than Gingerbread, so the fix is
        // active only when both hold.
        return (!instance.prefs.getBoolean("btfix_pair", false) ||
            Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD);
    }
    
    public static boolean isGs2Fix()
    {
		return instance.prefs.getBoolean("gs2fix", false);
    } 
    
    public static boolean isAutoWifi()
    {
    	// Both keys must be set for this to be true.
    	return instance.prefs.getBoolean("autoWifi", false) && instance.prefs.getBoolean("autoSwitchWifi", false);
    }
    
    public static boolean isAutoBt()
    {
    	// Requires the license flag as well as the stored option.
    	return StoreType.hasLicenseFlag() && instance.prefs.getBoolean("autoSwitchBt", false);
    }
    
    public static boolean isMmsManual()
    {
		return instance.prefs.getBoolean("mms_manual", false);
    }
    
	private void loadSettings(Context context)
	{
		// Fills the public static fields so other code can read these flags without a context.
		smileyEnabled = prefs.getBoolean(context.getString(R.string.PREFS_SMILEY), true);
		privateInbox = prefs.getBoolean(context.getString(R.string.PREFS_PRIVINBOX), false);
		reverseOrder = prefs.getBoolean(context.getString(R.string.PREFS_REVERSE), false);
		enterSends = prefs.getBoolean(context.getString(R.string.PREFS_ENTERSEND), false);
		avatarEnabled = prefs.getBoolean(context.getString(R.string.PREFS_AVATAR), true);
		incomingFix = !prefs.getBoolean(context.getString(R.string.PREFS_INCOMING_FIX), false); //incoming fix should be turned on unless user explicitly set otherwise
	}
}
