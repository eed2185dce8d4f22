/*
 * Adds the conversation fragment once. While started, it binds ServiceTab and installs
 * MmsErrorHandler as the service's UI handler, and removes that handler on stop only if it is
 * still the installed one. With BuildFlags.enabled on and StoreType.isAmazonBased false, a
 * LicenseChecker restores purchases at creation and is destroyed with the activity. Both the
 * checker and the purchase listener are exposed through ActivityCallbacks.
 */
package com.norlarel.tabtalk;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;

import com.norlarel.tabtalk.ui.FragmentConvo;
import com.tribalwire.utils.ActivityCallbacks;
import com.tribalwire.utils.BuildFlags;
import com.tribalwire.utils.LicenseCallback;
import com.tribalwire.utils.LicenseChecker;

/**
 * The single-pane conversation screen: the conversation fragment alone, for the thread in the
 * THREAD extra, or for the stashed compose state when "loadState" is set.
 */
public class ConvoActivity extends FragmentActivity implements ActivityCallbacks, ServiceConnection
{
	/** Whether the screen is in front, so that new messages need no alert. */
	static boolean resumed;

	final Handler messageHandler = new MmsErrorHandler(this);
	final LicenseCallback purchaseListener = new PurchaseResultListener(this);
	LicenseChecker licenseChecker;
	BluetoothService service;

	@Override
	public void onCreate(Bundle state)
	{
		// The theme is applied ahead of super.onCreate, which may restore fragments and build
		// their views.
		SMSActivityTab.applyTheme(this, false);
		super.onCreate(state);
		if (state == null) {
			Intent intent = getIntent();
			// A missing THREAD extra passes -1 to newInstance.
			FragmentConvo convo = FragmentConvo.newInstance(intent.getLongExtra("com.tabtalk.intent.extra.THREAD", -1l));
			// The flag travels in the fragment's arguments, so it survives the fragment being
			// recreated.
			convo.getArguments().putBoolean("loadState", intent.getBooleanExtra("loadState", false));
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, convo).commit();
		}
		if (BuildFlags.enabled && !StoreType.isAmazonBased()) {
			licenseChecker = new LicenseChecker(this, "YOUR_LICENSE_PUBLIC_KEY");
			licenseChecker.restorePurchases(new PurchaseRestoreListener(this));
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// BIND_AUTO_CREATE starts the service if it is not running, and the binding lasts until
		// onStop.
		bindService(new Intent(this, ServiceTab.class), this, BIND_AUTO_CREATE);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		resumed = true;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		resumed = false;
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// The inbox screen may already hold the service's handler again.
		if (service != null && service.uiHandler == messageHandler) {
			service.clearUiHandler();
		}
		service = null;
		unbindService(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (licenseChecker != null) licenseChecker.destroy();
		licenseChecker = null;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder)
	{
		service = ((ServiceBinder) binder).getService();
		// The binder is cast to ServiceBinder; the service's UI handler stays this activity's
		// MmsErrorHandler until onStop clears it.
		service.setUiHandler(messageHandler);
	}

	@Override
	public void onServiceDisconnected(ComponentName name)
	{
		service = null;
	}

	@Override
	public final LicenseCallback getLicenseCallback()
	{
		return purchaseListener;
	}

	@Override
	public final LicenseChecker getLicenseChecker()
	{
		// Null when onCreate made no checker, and after onDestroy.
		return licenseChecker;
	}
}
