package com.norlarel.tabtalk;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Set;

/**
 * Device list on the search page. Each entry is "name\naddress", ending with the 17-character
 * address.
 */
public class BluetoothActivity$BtSetupPageListFragment extends ListFragment {
  ArrayAdapter adapter;

  TextView statusText;

  public final void showScanStarting() {
    if (adapter != null) {
      // Clears results from earlier searches so repeated searches do not show duplicates.
      adapter.clear();
    }
    statusText.setText("Discovered devices: starting search...");
  }

  public final void showScanResultStatus() {
    // With no list adapter yet, the plain label is shown, not "none found".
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
    final String selectedDeviceLabel = selectedDevice.getText().toString();
    // The label ends with the 17-character device address; everything before it is the name part
    String calculatedDeviceName = selectedDeviceLabel.substring(0, selectedDeviceLabel.length() - 17);
    // Example: "Phone\n00:11:22:33:44:55" gives name "Phone\n", with the newline kept, and address
    // "00:11:22:33:44:55".
    String calculatedDeviceAddress = selectedDeviceLabel.substring(selectedDeviceLabel.length() - 17);

    ((BluetoothActivity) getActivity()).showConnectDialog(selectedDeviceLabel, calculatedDeviceName, calculatedDeviceAddress);
  }

  /**
   * The entry must end with the address, or the split in onListItemClick goes wrong.
   */
  public final void addDevice(String deviceName) {
    if (adapter != null) {
      adapter.add(deviceName);
    }
  }

  public final void addBondedDevices(Set bondedDevices) {
    // Adds nothing when the set is null or empty, or when the list adapter does not exist yet.
    if (bondedDevices != null && bondedDevices.size() > 0 && adapter != null) {
      for (Object obj : bondedDevices) {
        BluetoothDevice device = (BluetoothDevice) obj;
        adapter.add(device.getName() + "\n" + device.getAddress());
      }
    }
  }

  @Override
  public final void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Until this runs, the adapter is null and adding or clearing entries does nothing.
    adapter = new ArrayAdapter<String>(getActivity(), R.layout.scan_txt);
    setListAdapter(adapter);
    getListView().setItemsCanFocus(true);
  }

  public final void showCancelingSearch() {
    statusText.setText("Discovered devices: (canceling search)");
  }
}
