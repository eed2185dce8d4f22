/*
 * Runs a Bluetooth setup wizard in a ViewPager whose page indices 0 to 2 drive the back and scan
 * buttons. Page 2 starts discovery and the others cancel it. The activity and the scan list
 * fragment share the scanFragment reference, through which the activity pushes status text and
 * paired-device labels. Tapping a list entry splits its label into name and address, stores them
 * on the activity and opens a confirmation dialog whose listeners receive the activity. Broadcast
 * receivers are registered in onCreate and unregistered in onDestroy, both only when a Bluetooth
 * adapter exists.
 */
package com.norlarel.tabtalk;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Set;

/**
 * The activity is its own click listener for both buttons and its own page-change listener for the
 * pager, so button and page logic meet in onClick and onPageSelected.
 */
public class BluetoothActivity extends FragmentActivity implements View.OnClickListener, android.support.v4.view.ViewPager.OnPageChangeListener {
  /*
   * constants
   */
  private static final int REQUEST_ENABLE_BT = 301;

  /*
   * application preferences
   */
  SharedPreferences prefs;
  SharedPreferences.Editor prefsEditor;

  /*
   * bluetooth variables
   */
  private BluetoothAdapter bluetoothAdapter;
  /**
   * Read by onClick on the last page to choose between cancelScan and startScan; no code in this
   * class assigns it.
   */
  boolean discovering = false;

  /*
   * UI variables
   */
  BtSetupPageListFragment scanFragment;

  private Button backButton;
  ViewPager pager;

  Button scanButton;
  private BtSetupPagerAdapter pagerAdapter;

  /**
   * These three fields are filled by showConnectDialog just before the dialog is built, so the
   * dialog listeners that receive this activity can read the chosen device.
   */
  private String deviceLabel;
  String deviceName;
  String deviceAddress;

  /*
   * Receives the Bluetooth broadcasts registered in onCreate
   */
  private final BroadcastReceiver receiver = new BluetoothActivityReceiver(this);

  /*
   * Utility method that gets the name(s) and address(es) of already-configured Bluetooth devices
   */
  public static String[][] getPairedDeviceInfo() {
    // Stays null when there is no adapter or Bluetooth is off. Otherwise it becomes a 2 by n
    // array, with names in row 0 and addresses in row 1 at the same column. Two bonded devices
    // give info[0] = {name1, name2} and info[1] = {addr1, addr2} in the set's iteration order. No
    // bonded devices give a 2 by 0 array rather than null.
    String[][] info = null;

    BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();

    if (ba != null && ba.isEnabled()) {
      Set<BluetoothDevice> pairedDevices = ba.getBondedDevices();
      info = new String[2][pairedDevices.size()];
      if (pairedDevices.size() > 0) {
        int count = 0;
        for (BluetoothDevice device : pairedDevices) {
          info[0][count] = device.getName();
          info[1][count] = device.getAddress();
          count++;
        }
      }
    } else {
      info = null;
    }

    return info;
  }

  /*
   * Utility method that gets our locally-configured Bluetooth device name
   */
  public static String getBluetoothName() {
    // Returns null when the device has no adapter or Bluetooth is disabled, so callers must handle
    // null.
    String bluetoothDeviceName = null;

    BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();

    if (ba != null && ba.isEnabled()) {
      bluetoothDeviceName = ba.getName();
    }

    return bluetoothDeviceName;
  }

  final void refreshBondedDevices() {
    // Assumes bluetoothAdapter is non-null, which holds because onCreate only reaches its call on
    // the branch where an adapter exists. The labels are appended without clearing, and startScan
    // clears the list first through showScanStarting.
    Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
    if (null != scanFragment) {
      scanFragment.addBondedDevices(pairedDevices);
    }
  }

  private void cancelScan() {
    if (null != scanFragment) {
      // The status text changes before discovery is asked to stop, so the page shows the canceling
      // state immediately.
      scanFragment.showCancelingSearch();
    }

    bluetoothAdapter.cancelDiscovery();
  }

  // Page selection callback: adjust the buttons and scanning for the new page
  @Override
  public final void onPageSelected(int newPositionIndex) {
    // Indices outside 0 to 2 change nothing. Leaving the scan page by either earlier page stops
    // any running discovery.
    switch (newPositionIndex) {
    case 0:
      backButton.setVisibility(View.INVISIBLE);
      scanButton.setText(R.string.next);
      cancelScan();
      break;
    case 1:
      backButton.setVisibility(View.VISIBLE);
      scanButton.setText(R.string.next);
      cancelScan();
      break;
    case 2:
      backButton.setVisibility(View.VISIBLE);
      scanButton.setText(R.string.search_for_phone);
      startScan();
      break;
    }

  }

  @Override
  public final void onPageScrolled(int arg0, float arg1, int arg2) {
  }

  protected final void showConnectDialog(String aDeviceLabel, String aDeviceName, String aDeviceAddress) {
    // Discovery is stopped before the confirmation dialog so scanning does not keep running while
    // the user decides.
    bluetoothAdapter.cancelDiscovery();
    deviceLabel = aDeviceLabel;
    deviceName = aDeviceName;
    deviceAddress = aDeviceAddress;

    String dialogTitle = getString(R.string.bt_setup_confirm_connect_title, deviceLabel);

    AlertDialog.Builder dialog =
      new AlertDialog.Builder(this).setCancelable(false).setTitle(dialogTitle).setMessage(R.string.bt_setup_confirm_connect_text)
        .setPositiveButton(R.string.okay, new BluetoothActivitySaveListener(this)).setNegativeButton(R.string.cancel, new DismissDialogListener(this));
    dialog.show();
  }

  @Override
  public final void onPageScrollStateChanged(int arg0) {
  }

  final void startScan() {
    // The enabled state is read once. When Bluetooth was off, this call only turns it on or asks
    // the user to, and the second check still sees false, so discovery starts only on a later
    // call.
    boolean isBluetoothEnabled = bluetoothAdapter.isEnabled();

    if (!isBluetoothEnabled) {
      // Turn Bluetooth on automatically if the preference allows it, otherwise ask the user to enable it.

      if (prefs.getBoolean(getResources().getString(R.string.PREFS_AUTO_ENABLE_BT), false)) {
        bluetoothAdapter.enable();
      } else {
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
      }
    }

    if (isBluetoothEnabled) {
      // Cancelling first restarts a running discovery. The list is cleared and the bonded devices
      // are re-added before discovery starts, so paired devices head the list.
      bluetoothAdapter.cancelDiscovery();
      if (null != scanFragment) {
        scanFragment.showScanStarting();
      }
      refreshBondedDevices();
      bluetoothAdapter.startDiscovery();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
    case REQUEST_ENABLE_BT:
      // A refusal only shows a toast. Acceptance starts no scan here, so the user must press the
      // scan button again.
      if (resultCode != Activity.RESULT_OK) {
        Toast.makeText(BluetoothActivity.this, "Please enable Bluetooth to continue", Toast.LENGTH_SHORT).show();
      }
      break;
    }
  }

  // When user hits Back, return to the first page, if not already there
  @Override
  public void onBackPressed() {
    // From any later page, Back jumps straight to page 0 instead of stepping one page back; only
    // on page 0 does the activity close.
    if (pager.getCurrentItem() == 0) {
      super.onBackPressed();
    } else {
      pager.setCurrentItem(0);
    }
  }

  @Override
  public void onClick(View v) {
    switch(v.getId()) {
      case R.id.button_back:
      // The on-screen back button steps one page back, unlike the system Back key, and finishes
      // the activity on page 0.
      if (pager.getCurrentItem() == 0) {
        finish();
      } else {
        pager.setCurrentItem(pager.getCurrentItem() - 1);
      }
      break;
      
    case R.id.button_scan:
      // On pages 0 and 1 the button means Next. On page 2 it toggles scanning according to the
      // discovering flag.
      if (pager.getCurrentItem() < 2) {
        pager.setCurrentItem(pager.getCurrentItem() + 1);
      } else if (discovering) {
        cancelScan();
      } else {
        startScan();
      }
      
      break;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    setContentView(R.layout.activity_bt_setup);
    
    // Show the Up button in the action bar.
    setTitle(R.string.bt_setup_intro_title_1);
    
    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) &&
        getActionBar() != null) {
      getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    // The canceled result stays in place unless something later sets another result before the
    // activity finishes.
    this.setResult(RESULT_CANCELED);

    bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    // Without an adapter the activity finishes and skips all setup, leaving pager, buttons and
    // prefs null.
    if (bluetoothAdapter == null) {
      // Device does not support Bluetooth
      Toast.makeText(this, "Error: Bluetooth is not supported on this device", Toast.LENGTH_SHORT).show();
      finish();
    } else {
      prefs = PreferenceManager.getDefaultSharedPreferences(this);

      // Instantiate a ViewPager and a PagerAdapter.
      pager = (ViewPager) findViewById(R.id.pager);
      pagerAdapter = new BtSetupPagerAdapter(this, getSupportFragmentManager());
      pager.setAdapter(pagerAdapter);
      pager.setOnPageChangeListener(this);
      
      backButton = (Button) findViewById(R.id.button_back);
      backButton.setOnClickListener(this);

      scanButton = (Button) findViewById(R.id.button_scan);
      scanButton.setOnClickListener(this);

      /*
       * Register for intents broadcast by the BluetoothAdapter about discovery and adapter state
       */
      IntentFilter filter;
      // One receiver is registered under four separate filters. A single unregisterReceiver call
      // in onDestroy removes all four.
      filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
      registerReceiver(receiver, filter);

      filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
      registerReceiver(receiver, filter);

      filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
      registerReceiver(receiver, filter);

      filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
      registerReceiver(receiver, filter);

      // Get a list of already bonded/paired devices
      refreshBondedDevices();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    // This matches onCreate, which registers the receiver only when an adapter exists, so
    // unregistering never meets an unregistered receiver.
    if (bluetoothAdapter != null) {
      bluetoothAdapter.cancelDiscovery();

      // Unregister broadcast listeners (only registered when Bluetooth is supported)
      unregisterReceiver(receiver);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean itemAccepted = false;

    switch (item.getItemId()) {
    // The action bar Up button simply finishes, leaving the canceled result set in onCreate.
    case android.R.id.home:
      finish();
      itemAccepted = true;
      break;
    default:
      itemAccepted = super.onOptionsItemSelected(item);
    }

    return itemAccepted;
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);

    if (scanFragment == null) {
      // The "scan_fragment" key must match the one used in onSaveInstanceState. The lookup runs
      // only when no reference is already held.
      scanFragment = (BtSetupPageListFragment) getSupportFragmentManager().getFragment(savedInstanceState, "scan_fragment");

    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    if (null != scanFragment) {
      // The fragment is saved only when a reference exists, so the restore may find nothing under
      // the key.
      getSupportFragmentManager().putFragment(outState, "scan_fragment", scanFragment);
    }
  }

  @Override
  public void onStart() {
    super.onStart();

    /* Notify Google Analytics that this activity started */
    com.google.analytics.tracking.android.EasyTracker.getInstance(this).activityStart(this);
  }

  @Override
  public void onStop() {
    super.onStop();

    /* Notify Google Analytics that this activity stopped */
    com.google.analytics.tracking.android.EasyTracker.getInstance(this).activityStop(this);
  }

	/**
	 * Shows scan status text and a list of device labels. Its methods are called by the activity,
	 * and a tapped entry is sent back to the activity's showConnectDialog.
	 */
	public static class BtSetupPageListFragment extends ListFragment {
	  /**
	   * Null until onActivityCreated, so the list-changing methods check it. statusText is set in
	   * onCreateView, and the status methods use it without a check.
	   */
	  ArrayAdapter adapter;

	  TextView statusText;

	  public final void showScanStarting() {
	    if (adapter != null) {
	      adapter.clear();
	    }
	    statusText.setText("Discovered devices: starting search...");
	  }

	  public final void showScanResultStatus() {
	    // An empty list after a search shows the retry message. A list holding, say, three labels
	    // shows the plain heading.
	    if (adapter != null && adapter.getCount() == 0) {
	      statusText.setText("Discovered devices: none found - please retry");
	    } else {
	      statusText.setText("Discovered devices:");
	    }
	  }

	  public final void showSearching() {
	    statusText.setText("Discovered devices: searching...");
	  }

	  @Override
	  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    // Inflate the layout containing a title, body text and scan status.
	    ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_screen_slide_bt_scan, container, false);

	    TextView view = (TextView) rootView.findViewById(android.R.id.title);
	    view.setText(R.string.bt_setup_scan_title);

	    view = (TextView) rootView.findViewById(android.R.id.content);
	    view.setText(R.string.bt_setup_scan_text);

	    statusText = (TextView) rootView.findViewById(R.id.scan_status);

	    return rootView;
	  }

	  @Override
	  public final void onListItemClick(ListView l, View v, int position, long id) {
	    TextView selectedDevice = (TextView) v;
	    // Labels built by addBondedDevices are name, newline, then the address. A Bluetooth
	    // address is six hex pairs with five colons, 17 characters in total.
	    final String selectedDeviceLabel = selectedDevice.getText().toString();
	    // The label ends with the 17-character device address; everything before it is the name part
	    String calculatedDeviceName = selectedDeviceLabel.substring(0, selectedDeviceLabel.length() - 17);
	    String calculatedDeviceAddress = selectedDeviceLabel.substring(selectedDeviceLabel.length() - 17);

	    ((BluetoothActivity) getActivity()).showConnectDialog(selectedDeviceLabel, calculatedDeviceName, calculatedDeviceAddress);
	  }

	  public final void addDevice(String deviceName) {
	    if (adapter != null) {
	      adapter.add(deviceName);
	    }
	  }

	  public final void addBondedDevices(Set bondedDevices) {
	    if (bondedDevices != null && bondedDevices.size() > 0 && adapter != null) {
	      for (Object obj : bondedDevices) {
	        BluetoothDevice device = (BluetoothDevice) obj;
	        // This format must stay name, newline, address, because onListItemClick splits by
	        // taking the last 17 characters as the address.
	        adapter.add(device.getName() + "\n" + device.getAddress());
	      }
	    }
	  }

	  @Override
	  public final void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    // Each item is inflated from R.layout.scan_txt, which onListItemClick casts straight to a
	    // TextView, so that layout must be a TextView.
	    adapter = new ArrayAdapter<String>(getActivity(), R.layout.scan_txt);
	    setListAdapter(adapter);
	    getListView().setItemsCanFocus(true);
	  }

	  public final void showCancelingSearch() {
	    statusText.setText("Discovered devices: (canceling search)");
	  }
	}

	/**
	 * A text page of the Bluetooth setup wizard, showing the intro title and text for its page.
	 */
	public static class BtSetupPageTextFragment extends Fragment {

	  /**
	   * Set from the fragment arguments in onCreate. Page 0 selects the first intro texts and any
	   * other value the second.
	   */
	  private int pageIndex;

	  /**
	   * Factory method for this fragment class. Constructs a new fragment for the given page number.
	   */
	  public static BtSetupPageTextFragment newInstance(int page) {
	    BtSetupPageTextFragment fragment = new BtSetupPageTextFragment();
	    Bundle args = new Bundle();
	    // The "page" key must match the one read in onCreate(Bundle).
	    args.putInt("page", page);
	    fragment.setArguments(args);

	    return fragment;
	  }

	  @Override
	  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    // Inflate the layout containing a title and body text.
	    ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_screen_slide_text, container, false);

	    // Only two text variants exist, so every index other than 0 shows the second intro title
	    // and text.
	    int title = pageIndex == 0 ? R.string.bt_setup_intro_title_1 : R.string.bt_setup_intro_title_2;
	    int text = pageIndex == 0 ? R.string.bt_setup_intro_text_1 : R.string.bt_setup_intro_text_2;

	    TextView view = (TextView) rootView.findViewById(android.R.id.title);
	    view.setText(title);

	    view = (TextView) rootView.findViewById(android.R.id.content);
	    view.setText(text);

	    return rootView;
	  }

	  @Override
	  public final void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Assumes the fragment was made by newInstance. Without arguments, getArguments returns
	    // null and this call throws.
	    pageIndex = getArguments().getInt("page");
	  }

	}
}
