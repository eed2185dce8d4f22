/*
 * Shows the phone's connection settings: an address line, a port line, mute and hotspot toggles,
 * and buttons for connection settings, switching, discovery and SMS. onCreateView inflates the
 * layout, sets the toggles from shared preferences and registers this fragment as the click
 * listener for every control. It then calls updateViews, which fills the address and port rows
 * according to the stored default connection. onAttach requires the host activity to implement
 * ItemCountCallback. onClick handles the two toggles itself by inverting and committing the stored
 * flag, passes the settings, switch and discover ids to the host, and opens the conversation list
 * for the SMS controls. onStart and onStop report to the EasyTracker analytics library.
 */
package com.norlarel.tabtalk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.mms.ui.ConversationList;
import com.norlarel.tabtalk.BluetoothActivity;
import com.norlarel.tabtalk.ConnectionManager2;
import com.norlarel.tabtalk.R;
import com.norlarel.tabtalk.ServicePhone;
import com.norlarel.tabtalk.util.Preferences;

public class FragmentPhoneInfo extends Fragment implements View.OnClickListener {

	private TextView switchTextView, portView, addressView;

	private CompoundButton muteToggle;
	private CompoundButton hotspotToggle;

	private View hotspotParent, discoverParent;

	private ItemCountCallback clickListener;

	/**
	 * Sets no arguments bundle, so the fragment has no per-instance state to restore.
	 */
	public static FragmentPhoneInfo newInstance() {
		FragmentPhoneInfo theFragment = new FragmentPhoneInfo();
		return theFragment;
	}

	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View layout = inflater.inflate(R.layout.phone_settings_fragment, container, false);

		addressView = (TextView) layout.findViewById(R.id.phone_address);
		portView = (TextView) layout.findViewById(R.id.phone_port);
		switchTextView = (TextView) layout.findViewById(R.id.phone_con_switch_text);

		muteToggle = (CompoundButton) layout.findViewById(R.id.toggle_mute);
		// The toggles start from the stored flags, which default to off when a key was never
		// written, so they match the values that onClick later inverts.
		final boolean mutePref = Preferences.getPreferences(getActivity()).getBoolean(getString(R.string.PREFS_MUTE),
				false);
		muteToggle.setChecked(mutePref);
		muteToggle.setOnClickListener(this);
		// Both the toggle and its whole parent row call onClick, which treats the two ids the same
		// way.
		layout.findViewById(R.id.toggle_mute_parent).setOnClickListener(this);

		hotspotParent = layout.findViewById(R.id.toggle_hotspot_parent);
		hotspotToggle = (CompoundButton) layout.findViewById(R.id.toggle_hotspot);
		final boolean hotspotCompat = Preferences.getPreferences(getActivity()).getBoolean(getString(
				R.string.PREFS_HOTSPOT), false);
		hotspotToggle.setChecked(hotspotCompat);
		hotspotToggle.setOnClickListener(this);
		layout.findViewById(R.id.toggle_hotspot_parent).setOnClickListener(this);

		discoverParent = layout.findViewById(R.id.phone_discover_parent);

		layout.findViewById(R.id.phone_discover).setOnClickListener(this);
		layout.findViewById(R.id.phone_con_settings).setOnClickListener(this);
		layout.findViewById(R.id.phone_con_switch).setOnClickListener(this);
		layout.findViewById(R.id.phone_sms_launch).setOnClickListener(this);
		layout.findViewById(R.id.phone_sms_launch_text).setOnClickListener(this);

		// Runs last because it uses the view fields assigned above; before this point they are
		// still null.
		updateViews();

		return layout;
	}

	@Override
	public final void onAttach(final Activity activity) {
		super.onAttach(activity);
		try {
			// The cast fails at attach time, not on the first forwarded click, so a host without
			// ItemCountCallback is caught at once.
			clickListener = (ItemCountCallback) activity;
		} catch (final ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement PhoneInfoClickListener");
		}
	}

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public final void onPrepareOptionsMenu(final Menu menu) {
		// Hides the clear-log item in the host's menu while this fragment adds to the options
		// menu.
		menu.findItem(R.id.options_phone_clear_log).setVisible(false);
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public final void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Shows either the Bluetooth rows (discover button, device name) or the Wifi rows (port,
	 * hotspot toggle, IP), and labels the switch button with the other mode.
	 */
	public final void updateViews() {
		String portInfo;
		// The value returned here is not kept; only the static getters below are read.
		Preferences.getInstance(getActivity());
		final int defaultConnectionType = Preferences.getDefaultConnection();

		// 1 = Bluetooth, anything else is treated as Wifi
		if (defaultConnectionType == 1) {
			portView.setVisibility(View.GONE);
			hotspotParent.setVisibility(View.GONE);
			discoverParent.setVisibility(View.VISIBLE);
			addressView.setVisibility(View.VISIBLE);
			final String btName = BluetoothActivity.getBluetoothName();
			// A null Bluetooth name leaves only the prefix, "Phone BT Name: ".
			portInfo = btName != null ? "Phone BT Name: " + btName : "Phone BT Name: ";
			switchTextView.setText("Switch to Wifi");

		} else {
			portView.setVisibility(View.VISIBLE);
			hotspotParent.setVisibility(View.VISIBLE);
			discoverParent.setVisibility(View.GONE);

			// The hotspot toggle is read again here so it matches the stored flag each time the
			// Wifi rows are shown.
			final boolean hotspotCompat = Preferences.getPreferences(getActivity()).getBoolean(getString(
					R.string.PREFS_HOTSPOT), false);
			hotspotToggle.setChecked(hotspotCompat);

			Preferences.getInstance(getActivity());
			portView.setText("Port: "
					+ Preferences.getDefaultPort());

			if (hotspotCompat) {
				// With hotspot compatibility on, the IP row is hidden, as onClick does when it
				// turns the flag on.
				addressView.setVisibility(View.GONE);
			}

			final int ip = ConnectionManager2.getWifiIp(getActivity());
			// A value of -1 from getWifiIp counts as no address and leaves "Phone IP: " with
			// nothing after it.
			portInfo = ip != -1 ? "Phone IP: " + ConnectionManager2.formatIp(ip) : "Phone IP: ";
			switchTextView.setText("Switch to Bluetooth");
		}

		addressView.setText(portInfo);
	}

	@Override
	public final void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public final void onStart() {
		super.onStart();
		// Paired with onStop so analytics covers the time the fragment is started, reported
		// against the hosting activity.
		com.google.analytics.tracking.android.EasyTracker.getInstance(getActivity()).activityStart(getActivity());
	}

	@Override
	public final void onStop() {
		super.onStop();
		com.google.analytics.tracking.android.EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}

	@Override
	public void onClick(final View v) {
		final int id = v.getId();

		// The stored flag, not the toggle's own checked state, decides the result: it is read,
		// inverted, shown on the toggle and committed synchronously. For example, stored false
		// gives a checked toggle, a stored true and the long toast.
		if (id == R.id.toggle_mute_parent || id == R.id.toggle_mute) {
			final String PREFS_MUTE = getString(R.string.PREFS_MUTE);
			final boolean mutePref = Preferences.getPreferences(getActivity()).getBoolean(PREFS_MUTE,
					false);
			muteToggle.setChecked(!mutePref);
			Preferences.getPreferences(getActivity()).edit().putBoolean(PREFS_MUTE,
					!mutePref).commit();

			final Intent service = new Intent(getActivity(), ServicePhone.class);
			// The intent is sent after the commit, so the preference already holds the new value
			// when the service is started.
			service.putExtra("onStartCmd", 7);
			getActivity().startService(service);

			// mutePref still holds the old value, so true here means sounds were just turned back
			// on.
			if (mutePref) {
				Toast.makeText(getActivity(), "Notification sounds enabled", Toast.LENGTH_SHORT).show();

			} else {
				Toast.makeText(getActivity(),
						"Notification sounds automatically disabled ONLY when phone is connected to tablet",
						Toast.LENGTH_LONG).show();
			}

		} else if (id == R.id.toggle_hotspot_parent || id == R.id.toggle_hotspot) {
			final String key = getString(R.string.PREFS_HOTSPOT);
			final boolean hotspotPref = Preferences.getPreferences(getActivity()).getBoolean(key,
					false);
			// Uses the same read, invert and commit steps as mute: turning the flag on hides the
			// address row, and turning it off shows the row again.
			hotspotToggle.setChecked(!hotspotPref);

			Preferences.getPreferences(getActivity()).edit();
			Preferences.getPreferences(getActivity()).edit().putBoolean(key, !hotspotPref).commit();
			if (!hotspotPref) {
				Toast.makeText(getActivity(), "Hotspot compatability enabled.",
						Toast.LENGTH_SHORT).show();
				addressView.setVisibility(View.GONE);
			} else if (hotspotPref) {
				Toast.makeText(getActivity(), "Hotspot compatability disabled.",
						Toast.LENGTH_SHORT).show();
				addressView.setVisibility(View.VISIBLE);
			}
		} else if (id == R.id.phone_con_settings || id == R.id.phone_con_switch
				|| id == R.id.phone_discover) {
			// These three ids are not handled here; the host gets the raw view id and decides what
			// to do.
			clickListener.onCount(id);

		} else if (id == R.id.phone_sms_launch || id == R.id.phone_sms_launch_text) {
			// The icon and its label both open the conversation list.
			startActivity(new Intent(getActivity(), ConversationList.class));
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
	}

}
