/*
 * Runs the phone-side screen: a tabbed pager of info and log fragments, a status line, an address
 * line, and controls that connect over Bluetooth or Wi-Fi through ServicePhone. Each connection
 * attempt either calls the bound service directly or starts it with an "onStartCmd" extra.
 * Discoverability is requested from the system, and a scan-mode receiver is registered on resume
 * while the adapter is discoverable and unregistered on pause. Delete requests from the context
 * and options menus become dialog ids that carry the log entry id or mark delete-all. When a
 * first-run or preload preference is set, onCreate starts a license check.
 */
package com.norlarel.tabtalk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings.Secure;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.norlarel.tabtalk.data.SmsInboxTable;
import com.norlarel.tabtalk.ui.FragmentLog;
import com.norlarel.tabtalk.ui.FragmentPhoneInfo;
import com.norlarel.tabtalk.ui.ItemCountCallback;
import com.norlarel.tabtalk.util.MessageLog;
import com.norlarel.tabtalk.util.Preferences;

/**
 * Activity for the phone portion; starts and binds ServicePhone.
 */
public class SMSActivityPhone extends SMSActivity implements ItemCountCallback {

    WelcomePagerAdapter pagerAdapter;
    ViewPager pager;

    /**
     * Set by onResume when the adapter is already discoverable; cleared whenever the scan receiver
     * is unregistered and when the status reaches 3. While set, updateStatus shows the discovery
     * text instead of the text the superclass chose.
     */
    boolean discoveryActive = false;

    /**
     * Created only when onCreate runs the license check, so onDestroy must test it for null.
     */
    private com.android.vending.licensing.LicenseChecker licenseChecker2;
    private com.android.vending.licensing.LicenseCheckerCallback licenseCallback;

    private static final byte[] licenseSalt;

    static {
        // Placeholder salt values
        licenseSalt = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0};

    }

    /**
     * Copied from BluetoothConnection.connectionId on every status update except the
     * discovery-only case.
     */
    int connectionState;

    /**
     * Refreshes the log fragment if its view exists.
     */

    final void refreshLogFragment() {
        // The lookup returns null until the pager has created this page, and the view can be null
        // while the fragment exists, so loadLog runs only on a live view.
        FragmentLog finalLogFragment = (FragmentLog) getSupportFragmentManager().findFragmentByTag("android:switcher:2131755022:1");
        if (finalLogFragment != null && finalLogFragment.getView() != null) {
            finalLogFragment.loadLog();
        }
    }

    /**
     * Deletes a single log entry and refreshes the log.
     */
    static void reloadAfter(SMSActivityPhone phone, long id) {
        // Deletes the entry before refreshing, so the reloaded log no longer contains it.
        MessageLog.getInstance().deleteEntry(id);
        phone.refreshLogFragment();
    }

    static void handleLicenseResult(SMSActivityPhone phone, boolean success, String text) {
        // Posting runs LicenseResultRunnable on the looper thread of messageHandler instead of on
        // the thread that delivers the result.
        phone.messageHandler.post(new LicenseResultRunnable(phone, success, text));
    }

    /**
     * Starts and binds the phone service and wires up the connect views.
     */
    static void tryConnect(SMSActivityPhone phone) {
        // startService before bindService keeps the service alive after the activity unbinds;
        // BIND_AUTO_CREATE creates it if the start has not yet done so.
        Intent serviceIntent = new Intent(phone, ServicePhone.class);
        phone.startService(serviceIntent);
        phone.bindService(serviceIntent, phone.serviceConnection, Context.BIND_AUTO_CREATE);
        phone.setProgressBarIndeterminateVisibility(false);
        // The status icon and the whole connect area both get a retry listener, so a tap on either
        // one retries.
        phone.statusIcon.setOnClickListener(new PhoneRetryClickListener(phone));
        phone.findViewById(R.id.phoneview_connect_parent).setOnClickListener(new PhoneRetryClickListener(phone));
        phone.messageHandler.post(new PhoneNoopRunnable(phone));
    }

    /**
     * Clears the whole log and refreshes it.
     */
    static void reload(SMSActivityPhone phone) {
        // Clears every entry, unlike reloadAfter, which deletes one by id.
        MessageLog.getInstance().clear();
        phone.refreshLogFragment();
    }

    /**
     * Re-registers the receiver for Bluetooth scan mode changes.
     */
    private void disconnectService() {
        // Unregistering first clears any earlier registration, and unregisterScanReceiver ignores
        // the IllegalArgumentException the platform throws when none exists.
        unregisterScanReceiver();
        IntentFilter bluetoothFilter;
        bluetoothFilter = new IntentFilter();
        bluetoothFilter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        registerReceiver(scanModeReceiver, bluetoothFilter);
    }

    private void unregisterScanReceiver() {
        try {
            unregisterReceiver(scanModeReceiver);
        } catch (IllegalArgumentException e) {
        } finally {
            // The finally block clears the flag whether or not a receiver had been registered.
            discoveryActive = false;
        }
    }

    /**
     * Listens for Bluetooth scan mode changes.
     */
    private final BroadcastReceiver scanModeReceiver = new ScanModeReceiver(this);

    @Override
    protected final void updateStatus(int state) {
        // State -2 comes from onResume when the adapter is discoverable. It only changes the
        // status text, and only while connectionStatus is not 3. It skips the superclass update
        // and leaves connectionState unchanged.
        if (state == -2 && connectionStatus != 3) {
            statusText.setText(getString(R.string.discovery_on));
        } else {
            connectionState = BluetoothConnection.connectionId;
            setProgressBarIndeterminateVisibility(false);
            super.updateStatus(state);
            // Reaching state 3 ends discovery. For any other state an active discovery overrides
            // the status text that super.updateStatus just set.
            if (state == 3) {
                discoveryActive = false;
            } else {
                if (discoveryActive) {
                    statusText.setText(getString(R.string.discovery_on));
                }
            }
            if (state == 3) {
                String name;
                // Connection type 1 shows the stored Bluetooth address name, which defaults to a
                // single space. Any other type shows the last Wi-Fi address, falling back to
                // def_address.
                if (connectionType == 1) {
                    name = Preferences.getPreferences(SMSActivityPhone.this).getString(
                            getString(R.string.PREFS_ADDRESSNAMEBT), " ");
                } else {
                    name = Preferences.getPreferences(SMSActivityPhone.this).getString(
                            getString(R.string.PREFS_LASTADDRESSWIFI), getString(R.string.def_address));
                }
                addressText.setText(name);
            } else if (state == 0) {
                addressText.setText(R.string.press_to_connect);
            } else {
                addressText.setText(" ");
            }
        }
    }

    /**
     * Service messages are ignored on this screen.
     */
    @Override
    protected final void handleServiceMessage(Message msg) {
    }

    /**
     * Handles clicks on the connection settings, switch and discovery items.
     */
    @Override
    public final void onCount(int count) {
        // The argument is compared against view ids, not used as a number. Both settings branches
        // open the phone connection preferences.
        if (count == R.id.phone_con_settings && connectionType == 2) {
            Settings.launch(this, 2, R.xml.prefs_con_phone);
        } else if (count == R.id.phone_con_settings) {
            Settings.launch(this, 2, R.xml.prefs_con_phone);
        } else if (count == R.id.phone_con_switch) {
            Preferences.getInstance(SMSActivityPhone.this);
            // Toggles the default connection. With type 2 it becomes 1; with any other value it
            // becomes 2.
            if (connectionType == 2) {
                Preferences.setDefaultConnection(1);
            } else {
                Preferences.setDefaultConnection(2);
            }
            updateAddressText();
            // A bound service reinitializes at once. Otherwise the service is started with
            // onStartCmd 2 and is not bound here.
            if (serviceBound) {
                bluetoothService.initConnection();
            } else {
                Intent openServiceIntent = new Intent(this, ServicePhone.class);
                openServiceIntent.putExtra("onStartCmd", 2);
                startService(openServiceIntent);
            }

        } else if (count == R.id.phone_discover) {
            // Discovery is refused while connectionStatus is 3; a toast tells the user.
            if (connectionStatus != 3) {
                connectOrSetup();
            } else {
                Toast.makeText(this, getString(R.string.cannot_enable_discovery), Toast.LENGTH_SHORT).show();

            }
        }
    }

    @Override
    protected final int getDeviceType() {
        return 2;
    }

    @Override
    protected final void startBluetoothConnection() {
        // Type 1 (Bluetooth) goes through connectOrSetup, which itself ends by calling
        // connectWifi. Every other type calls connectWifi directly.
        if (connectionType == 1) {
            connectOrSetup();
        } else {
            connectWifi();
        }
    }

    @Override
    protected final void connectWifi() {
        // Without a bound service, the service is both started with onStartCmd 10 and bound, so
        // later calls can reach bluetoothService directly.
        if (serviceBound) {
            bluetoothService.connect();
        } else {
            Intent openServiceIntent = new Intent(this, ServicePhone.class);
            openServiceIntent.putExtra("onStartCmd", 10);
            startService(openServiceIntent);
            bindService(openServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    protected final void onConnectionLost() {
        refreshLogFragment();
    }

    @Override
    public final void onRefresh() {
        super.onRefresh();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode) {
            // Request code 300 is the discoverable request made in connectOrSetup. A cancel only
            // shows a hint, and the receiver registered before the request stays in place.
            case 300:
                if (resultCode == Activity.RESULT_CANCELED) {
                    Toast.makeText(this, getString(R.string.please_allow_phone_discoverable), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        // The menu info supplies the id of the long-pressed list row, which becomes part of the
        // dialog id.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuItem
                .getMenuInfo();
        boolean retVal;
        switch (menuItem.getItemId()) {
            case R.id.menu_phone_delete:
                // The dialog id carries the entry id. Entry 5 gives 105, and onCreateDialog
                // subtracts 100 to get 5 back. Delete-all gives -100 - id; entry 5 gives -105,
                // which lands in the id <= -100 branch.
                showDialog((int) (100L + info.id));
                retVal = true;
                break;
            case R.id.menu_phone_deleteall:
                showDialog((int) (-100L - info.id));
                retVal = true;
                break;
            default:
                retVal = super.onContextItemSelected(menuItem);
        }
        return retVal;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView; calling it later throws.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        setContentView(R.layout.activity_phone);
        pagerAdapter = new WelcomePagerAdapter(this, getSupportFragmentManager());
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        PagerTabStrip strip = (PagerTabStrip) findViewById(R.id.pager_strip);
        strip.setDrawFullUnderline(true);
        strip.setTabIndicatorColorResource(android.R.color.holo_blue_dark);
        statusText = (TextView) findViewById(R.id.phoneview_txt_status);
        addressText = (TextView) findViewById(R.id.phoneview_txt_host);

        connectionManager = new LicenseStateHandler(this);
        statusIcon = (ImageButton) findViewById(R.id.phoneview_btn_connect);

        // -1 runs the general update path, so the address line is blank at startup.
        updateStatus(-1);

        startPhoneRegistration();

        // When Settings.sDirty is set, PhoneMessageRunnable runs 500 ms after creation rather than
        // immediately.
        if (Settings.sDirty) {
            PhoneMessageRunnable r = new PhoneMessageRunnable(this);
            messageHandler.postDelayed(r, 500L);
        }


        // License check when the first-run or preload flag is set.
        if (Preferences.getPreferences(this).getBoolean("firstTime", false) || Preferences.getPreferences(this).contains("ifLoad")) {
            String deviceId = Secure.getString(getContentResolver(),
                    Secure.ANDROID_ID);
            licenseCallback = new LicenseCallback(this);

            licenseChecker2 = new com.android.vending.licensing.LicenseChecker(this, new com.android.vending.licensing.ServerManagedPolicy(this,
                    new com.android.vending.licensing.AESObfuscator(licenseSalt, getPackageName(), deviceId)),
                    "YOUR_BASE64_PUBLIC_KEY");
            // The spinner stays on while the check runs; tryConnect is one place that turns it
            // off.
            setProgressBarIndeterminateVisibility(true);
            licenseChecker2.checkAccess(licenseCallback);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        // Dialog id ranges: 100 and up delete one entry, whose id is id - 100. -100 and below
        // delete all. 8 to 11 are license errors. Everything else, including 13 and 14 from the
        // options menu, goes to the superclass.
        if (id >= 100) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            dialog = builder.setMessage(R.string.confirm_delete_entry)
                    .setCancelable(true).setTitle(R.string.confirm_delete)
                    .setPositiveButton(R.string.confirm,
                            new RetryLoadClickListener(this, id - 100))
                    .setNegativeButton(R.string.cancel, new ExitDismissListener(this)).create();
        } else if (id <= -100) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            dialog = builder.setMessage(R.string.confirm_delete_entries)
                    .setCancelable(true).setTitle(R.string.confirm_delete)
                    .setPositiveButton(R.string.confirm, new PhoneReloadClickListener(this))
                    .setNegativeButton(R.string.cancel, new PhoneCancelListener(this))
                    .create();
        } else if (id > 7 && id <= 11) {
            String errString;
            // Within the accepted range, ids 8, 9, 10 and 11 map to Code 1 through Code 4.
            if (id == 7) {
                errString = "Unlicensed";
            } else if (id == 8) {
                errString = "Code 1";
            } else if (id == 9) {
                errString = "Code 2";
            } else if (id == 10) {
                errString = "Code 3";
            } else if (id == 11) {
                errString = "Code 4";
            } else {
                errString = "Code 5";
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Not cancelable, so the user must choose Support, purchase or exit to close it.
            dialog = builder.setMessage("License Error: " + errString + ".\n" + getString(R.string.lvl))
                    .setCancelable(false).setTitle("License Error")
                    .setPositiveButton("Support", new LicenseErrorEmailListener(this, errString))
                    .setNeutralButton(getString(R.string.purchase), new MarketSearchListener(this))
                    .setNegativeButton(getString(R.string.exit), new PhoneDismissListener(this)).create();

        } else {
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_options_phone, menu);
        // From API 19 the mark-as-read item is hidden and disabled, matching initViews, which
        // writes to the SMS inbox only below 19.
        if (Build.VERSION.SDK_INT >= 19) {
            MenuItem item = menu.findItem(R.id.options_phone_mark).setVisible(false);
            item.setEnabled(false);

        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only present when onCreate ran the license check.
        if (licenseChecker2 != null) {
            licenseChecker2.onDestroy();
        }

    }

    /**
     * Handles options menu selections.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean retVal;

        // Mark (13) and exit (14) dialogs come from the superclass. Clear-log uses -101, which
        // onCreateDialog treats as delete-all.
        if (menuItem.getItemId() == R.id.options_phone_mark) {
            showDialog(13);
        } else if (menuItem.getItemId() == R.id.options_phone_settings) {
            Intent settingsIntent = new Intent(this, Settings.class);
            startActivityForResult(settingsIntent, 100);
        } else if (menuItem.getItemId() == R.id.options_phone_help) {
            Intent helpIntent = new Intent(this, Help.class);
            startActivity(helpIntent);
        } else if (menuItem.getItemId() == R.id.options_about) {
            Intent aboutIntent = new Intent(this, About.class);
            startActivity(aboutIntent);
        } else if (menuItem.getItemId() == R.id.options_phone_exit) {
            showDialog(14);
        } else if (menuItem.getItemId() == R.id.options_phone_clear_log) {
            showDialog(-101);
        } else {
            retVal = super.onOptionsItemSelected(menuItem);
            return retVal;
        }
        retVal = true;
        return retVal;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration made in onResume, so the receiver is never left registered
        // while paused.
        unregisterScanReceiver();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter returns null on devices without Bluetooth, so the scan mode is read
        // only when an adapter exists.
        if (bluetooth != null && bluetooth.getScanMode() == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
            disconnectService();
            discoveryActive = true;
            updateStatus(-2);
        } else {
            unregisterScanReceiver();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // activityStart here pairs with activityStop in onStop for the analytics session.
        com.google.analytics.tracking.android.EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        com.google.analytics.tracking.android.EasyTracker.getInstance(this).activityStop(this);
    }

    @Override
    protected final void initViews() {
        // Below API 19 every unread inbox row is set to read with one ContentResolver update on
        // "read = 0". A NullPointerException during the update is swallowed, and the toast is
        // skipped.
        if (Build.VERSION.SDK_INT < 19) {
            try {
                ContentResolver cr = getContentResolver();
                ContentValues values = new ContentValues();
                values.put("read", "1");
                cr.update(SmsInboxTable.inboxUri, values, "read = 0", null);
                Toast.makeText(this, getString(R.string.messages_marked_read_remove), Toast.LENGTH_SHORT).show();
            } catch (
                    NullPointerException e
                    )

            {
                // Ignored
            }
        }


    }

    @Override
    protected final void updateAddressText() {
        super.updateAddressText();

        Preferences.getInstance(this);
        // Reloaded after the superclass update, so the info fragment and later branches see the
        // current default connection.
        connectionType = Preferences.getDefaultConnection();

        // Like refreshLogFragment, this updates the info page only if its fragment and view exist.
        FragmentPhoneInfo finalInfoFragment = (FragmentPhoneInfo) getSupportFragmentManager().findFragmentByTag("android:switcher:2131755022:0");
        if (finalInfoFragment != null && finalInfoFragment.getView() != null) {
            finalInfoFragment.updateViews();
        }
    }

    protected final void connectOrSetup() {
        // The scan receiver is registered before the request, so the coming scan-mode change is
        // caught. The system is asked for 60 seconds of discoverability with request code 300,
        // then connectWifi starts or uses the service.
        disconnectService();
        Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
        discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 60);
        startActivityForResult(discoverableIntent, 300);
        connectWifi();
    }

}
