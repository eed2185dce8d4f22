/*
 * Runs one link to the paired device, either Bluetooth (BluetoothConnection, type 1) or Wifi
 * (ConnectionManager2, type 2), chosen by the stored default connection, on its own background
 * HandlerThread. Start intents carry an "onStartCmd" number that handleCommand turns into
 * starting, suspending, switching or stopping the link, or into call and SMS actions handled by
 * subclass hooks. The link reports back through onStateChange and setState, which publish the
 * state to ConnectionState and the UI handler, release or keep wake locks, and swap between a
 * foreground notification (id 10) and a dismissible one (id 11). Subclasses supply the
 * device-specific connect, call and data handling.
 */
package com.norlarel.tabtalk;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.norlarel.tabtalk.util.AppVersion;
import com.norlarel.tabtalk.util.ConnectionState;
import com.norlarel.tabtalk.util.IntentFactory;
import com.norlarel.tabtalk.util.MessageDatabase;
import com.norlarel.tabtalk.util.NotifHelper;
import com.norlarel.tabtalk.util.Preferences;
import com.norlarel.tabtalk.util.SyncXmlCodec;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

abstract public class BluetoothService extends Service {
  /**
   * Handler on the background looper built in onCreate; both link objects get it, so it is null
   * until onCreate has run.
   */
  protected ServiceHandler connectionHandler;
  private Looper looper;
  /**
   * Last persisted state from the "state" preferences, read once in onCreate; onStartCommand
   * checks it only on the first start and then sets it to -1, so later null-intent restarts never
   * reconnect.
   */
  private int savedState;

  protected Handler uiHandler;
  protected int notifIcon;
  /**
   * Passed into every status notification; reconnect resets it to -1.
   */
  protected int reconnectAttempts = -1;
  /**
   * Built when the service object is constructed, so toasts posted through it from the connection
   * thread run on that thread's looper.
   */
  protected Handler mainHandler = new Handler();
  public boolean connecting = false;
  public int connectionType;
  protected MessageDatabase appState;
  protected BluetoothConnection btConnection;
  protected ConnectionManager2 wifiConnection;

  private final BroadcastReceiver connChangeReceiver = new ConnectionChangeReceiver(this);
  /**
   * Set when this service turned a radio on. connect clears both flags before it starts, as do
   * setState for states 0, 1, 2 and 5, and onDestroy.
   */
  public static boolean wifiEnabledByApp=false;
  public static boolean btEnabledByApp=false;
  /**
   * When true, idle or lost states keep the foreground notification, case 22 never stops the
   * service, and exitApp only tells the UI (message 38).
   */
  public boolean keepForeground=false;

  abstract protected void onConnectionStarted();

  /**
   * Does nothing while no UI handler is attached; the same holds for sendMessageWithArgs.
   */
  final void sendMessage(int what) {
    if (uiHandler!=null)
      uiHandler.obtainMessage(what).sendToTarget();
  }

  final void sendMessageWithArgs(int what, int arg1, int arg2, Object obj) {
    if (uiHandler!=null)
      uiHandler.obtainMessage(what, arg1, arg2, obj).sendToTarget();
  }

  /**
   * Unknown command numbers, including the -1 that onStartCommand uses for a missing extra, fall
   * through the switch and do nothing.
   */
  protected void handleCommand(int cmd, Intent intent) {
    switch (cmd) {
      case 2:
        initConnection();
        break;
      case 3:
        suspendConnection();
        break;
      case 4:
        shutdown();
        break;
      case 5:
        exitApp();
        break;
      case 7:
        onReset();
        break;
      case 8: {
        String[] number = intent.getStringArrayExtra("number");
        String message = intent.getStringExtra("message");
        long threadId = intent.getLongExtra("threadId", -1);
        // The SMS is sent only when all three extras are present; the -1 default marks a missing
        // thread id.
        if (number != null && message != null && threadId != -1) {
          onSendSms(threadId, number, message);
        }
        break;
      }
      case 9:
        showNotification(getState());
        break;
      // Switches the connection type. Example: the link is type 1 and connected (state 3), and the
      // request is 2. With auto-Wifi on, 2 is stored and connect tears down Bluetooth. With
      // auto-Wifi off, nothing happens. While idle, any other type is stored and connected.
      case 10: {
        int con2 = intent.getIntExtra("conType", connectionType);
        if (con2!=connectionType) {
          if (getState()==0) {
            Preferences.getInstance(this);
            Preferences.setDefaultConnection(con2);
            connect();
            break;
          }
          else if (con2==2) {
            Preferences.getInstance(this);
            if (Preferences.isAutoWifi()) {
              Preferences.getInstance(this);
              Preferences.setDefaultConnection(con2);
              connect();
              break;
            }
          }
        }
        // Reached only when no switch took place; a request for the current type simply
        // reconnects.
        if (con2==connectionType) {
          connect();
        }
        break;
      }
      case 11:
        onSilenceRinger();
        break;
      case 12:
        onEndCall();
        break;
      case 13:
        onAnswerCall();
        break;
      case 14:
        onDial(intent.getStringExtra("number"));
        break;
      case 16:
        // Turns the radio for the current type on if it is off, then connects. If the radio is
        // already on and the link is not idle, the command is dropped. A missing adapter goes to
        // the else branch, and connect then reports that Bluetooth is not supported.
        if (connectionType==1) {
          final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
          if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
            btEnabledByApp=true;
            mBluetoothAdapter.enable();
          }
          else {
            if (getState() != 0)
              break;
          }
        }
        else if (connectionType==2) {
          WifiManager wifi=(WifiManager)getSystemService(Context.WIFI_SERVICE);
          final boolean wifiEnabled = wifi.isWifiEnabled();
          if (!wifiEnabled) {
            wifiEnabledByApp=true;
            wifi.setWifiEnabled(true);
          }
          else {
            if (getState() != 0)
              break;
          }
        }
        connect();
        break;
      case 17:
        sendText(intent.getStringExtra("message"));
        break;
      case 18:
        reconnectIfChanged(intent.getIntExtra("conType", -1));
        break;
      case 21: {
        long id = intent.getLongExtra("message", -1);
        if(id != -1)
          onMessageReceived(id);
        break;
      }
      // Stops the whole service only when the link is idle (0) or lost (5) and the foreground is
      // not being kept.
      case 22: {
        int appActivity = getState();
        if ((appActivity != 0 && appActivity != 5) || keepForeground)
          break;
        stopConnection();
        stopForeground(true);
        stopSelf();
        break;
      }
    }
  }

  /**
   * setState reports 5 as 0, but the state is read back from the link, so a lost link can still
   * show as 5 in the notification.
   */
  final void onStateChange(int state) {
    setState(state);
    state = getState();

    Notification notif = NotifHelper.buildStatusNotification(this, state, connectionType,
      getDeviceType(), reconnectAttempts, notifIcon);

    // Idle or lost without keepForeground: leave the foreground and post a plain notification
    // under id 11. Any other state cancels 11 and shows the same content as the foreground
    // notification under id 10.
    if ((state == 0 || state == 5) && !keepForeground) {
      stopForeground(true);
      NotificationManager notifManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
      notifManager.notify(11, notif);
      return;
    }

    NotificationManager notifManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
    notifManager.cancel(11);

    startForeground(10, notif);
  }

  /**
   * Same notification logic as onStateChange without publishing a state, but the idle or lost
   * branch also stops the service.
   */
  final void showNotification(int state) {
    Notification notif = NotifHelper.buildStatusNotification(this, state, connectionType,
      getDeviceType(), reconnectAttempts, notifIcon);

    if ((state == 0 || state == 5) && !keepForeground) {
      stopForeground(true);
      NotificationManager notifManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
      notifManager.notify(11, notif);
      stopSelf();
      return;
    }

    NotificationManager notifManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
    notifManager.cancel(11);

    startForeground(10, notif);
  }

  protected void onWakeStateChanged(boolean wakeLock) {

  }

  abstract protected void onConnect(String deviceAddress);
  abstract protected void onConnectHost(String deviceAddress);
  abstract protected void onDial(String number);
  abstract protected void onSilenceRinger();
  abstract protected void onAnswerCall();
  abstract protected void onEndCall();
  abstract protected void onDataReceived(String message);
  abstract protected void handleMessage(Message msg);
  abstract public int getDeviceType();

  public void onReset() {
  }

  public void onMessageReceived(long id) {
  }

  /**
   * Unlike sendData, this writes at once with no delay and no null check, so the link object for
   * the current type must already exist, as it does after initConnection.
   */
  protected final void writeRaw(String message) {
    if (connectionType == 1)
      btConnection.send(message.getBytes());
     else
      wifiConnection.send(message.getBytes());
  }

  /**
   * The type is stored first so that initConnection, called from connect, picks it up. Example:
   * con2 is 1 while the link is Wifi, so connect builds Bluetooth; con2 equals the current type
   * and the state is 3, so nothing happens.
   */
  private void reconnectIfChanged(int con2) {
    Preferences.getInstance(this);
    Preferences.setDefaultConnection(con2);
    if (con2 != connectionType) {
      connect();
      return;
    }
    if (getState()==3)
      return;
    connect();
  }

  /** The link is up: the state that the widget and a sticky restart read. */
  static void onDeviceLinked() {
    ConnectionState.setState(3);
  }

  /**
   * Removes the receiver that onCreate registered; onDestroy calls this.
   */
  protected void cleanup() {
    LocalBroadcastManager.getInstance(this).unregisterReceiver(connChangeReceiver);
  }

  public void onSendSms(long threadId, String[] number, String message) {
  }

  protected void onConnectionLost() {
    mainHandler.post(new ToastRunnable(this, "Tablet Talk connection lost. Attempting to reconnect..."));
  }

  protected final void showToast(String message) {
    mainHandler.post(new ToastRunnable(this, message));
  }

  /**
   * With the auto-exit preference the app exits. Otherwise the UI gets message 39 only when the
   * link is idle, and the link is suspended but not stopped.
   */
  protected final void exitOnClose() {
    SharedPreferences prefs = Preferences.getPreferences(this);
    if (prefs.getBoolean(getString(R.string.PREFS_AUTO_EXIT), false)) {
      exitApp();
    } else {
      if (getState()==0)
        sendMessage(39);
      suspendConnection();
    }
  }

  /**
   * Both radio flags are cleared and the link objects refreshed through initConnection before
   * checks decide whether a connect hook is called. Every failed check only shows a toast, so the
   * state does not change.
   */
  protected final void connect() {
    btEnabledByApp = false;
    wifiEnabledByApp = false;
    initConnection();
    if (connectionType == 1) {
      final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
      if (adapter == null) {
        btEnabledByApp = false;
        Toast.makeText(this, "Bluetooth is not supported on this device", Toast.LENGTH_SHORT).show();
      } else if (!adapter.isEnabled()) {
        if (Preferences.getPreferences(this).getBoolean(getString(R.string.PREFS_AUTO_ENABLE_BT), false)) {
          btEnabledByApp = true;
          Toast.makeText(this, "Enabling Bluetooth and waiting for it to turn on, please wait...", Toast.LENGTH_SHORT).show();
          adapter.enable();
        } else {
          Toast.makeText(this,
            "Please enable Bluetooth before connecting. Note: turn on \"Auto-enable\" in settings for Tablet Talk to automatically enable it in the future.",
            Toast.LENGTH_SHORT).show();
        }
      } else if (getDeviceType() == 2) {
        onConnect(null);
      } else {
        Preferences.getInstance(this);
        String deviceAddress = Preferences.getDeviceAddress();
        if (!BluetoothAdapter.checkBluetoothAddress(deviceAddress)) {
          Toast.makeText(this, "Please open Tablet Talk to run Bluetooth setup", Toast.LENGTH_SHORT).show();
        } else {
          onConnect(deviceAddress);
        }
      }
    } else if (connectionType == 2) {
      // Device type 2 with the hotspot preference connects as host without an address. Otherwise
      // Wifi must be on and joined to a network, where a network id of -1 means none.
      if (getDeviceType() == 2 && Preferences.getPreferences(this).getBoolean(getString(R.string.PREFS_HOTSPOT), false)) {
        onConnectHost(null);
      } else {
        final WifiManager wifiMgr = (WifiManager)getSystemService(Context.WIFI_SERVICE);
        if (!wifiMgr.isWifiEnabled()) {
          if (Preferences.getPreferences(this).getBoolean(getString(R.string.PREFS_AUTO_ENABLE_WIFI), false)) {
            if (wifiMgr.setWifiEnabled(true)) {
              Toast.makeText(this, "Enabling Wifi and waiting for device to connect to a saved network...",
                Toast.LENGTH_SHORT).show();
              wifiEnabledByApp = true;
            }
          } else {
            Toast.makeText(this, "Please enable Wifi and connect to a network", Toast.LENGTH_SHORT).show();
          }
        } else {
          final int networkId = wifiMgr.getConnectionInfo().getNetworkId();
          if (networkId == -1) {
            Toast.makeText(this, "Please connect to a Wifi network", Toast.LENGTH_SHORT).show();
          }
          else {
            // The host address comes from a per-network value saved for this network id. The
            // remote address is set to this device's local address, or to null if it cannot be
            // resolved, before onConnectHost runs.
            String ipAddress = ConnectionManager2.getConfigValue(this, networkId);
            try {
              wifiConnection.setRemoteAddress(ConnectionManager2.getLocalAddress(this));
            }
            catch (UnknownHostException e) {
              wifiConnection.setRemoteAddress((InetAddress)null);
            }
            onConnectHost(ipAddress);
          }
        }
      }
    }
  }

  /**
   * Rebuilds the link for the stored default type. It tears down the other type's link, creates
   * the needed one lazily, and republishes the state only when the type changed, so repeated calls
   * on the same type do not renotify. For a type that is neither 1 nor 2, no link is built and
   * getState returns 0.
   */
  public final void initConnection() {
    int savedConnectionType = connectionType;
    Preferences.getInstance(this);
    connectionType = Preferences.getDefaultConnection();
    if (connectionType == 1) {
      if (wifiConnection != null) {
        wifiConnection.stop();
        wifiConnection = null;
        setWifiLock(false);
        setScreenWakeLock(false);
        setCpuWakeLock(false);
      }

      if (btConnection==null) {
        btConnection = new BluetoothConnection(this, connectionHandler);
      }

      if(savedConnectionType != connectionType){
        onStateChange(btConnection.getState());
      }
    } else if (connectionType == 2) {
      if (btConnection != null) {
        btConnection.stop();
        btConnection = null;
      }

      if (wifiConnection == null) {
        wifiConnection = new ConnectionManager2(this, connectionHandler);
      }

      if (savedConnectionType != connectionType){
        onStateChange(wifiConnection.getState());
      }

      Preferences.getInstance(this);
      final int port = Preferences.getDefaultPort();
      wifiConnection.setPort(port);
    }

    Preferences.getInstance(this);
    long time = Preferences.getReconnectTime();

    // The Xoom Bluetooth setting takes effect only when the device type is 1.
    boolean bt2 = Preferences.getPreferences(this).getBoolean(getString(R.string.PREFS_BT_FIX_XOOM), false);
    if (getDeviceType() != 1)
      bt2 = false;
    if (connectionType == 1 && btConnection != null)
      btConnection.setTimeout(time, bt2);
    else if (wifiConnection != null)
      wifiConnection.setTimeout(time, false);

    // The salt is static on BaseConnection, so it is set for whichever link runs. It comes from
    // the connection password preference, or the def_pw resource when none is stored.
    BaseConnection.setHashSalt(Preferences.getPreferences(this).getString(getString(R.string.PREFS_CON_PW), getString(R.string.def_pw)));
  }

  /**
   * Returns 0 (idle) whenever no link object exists for the current type.
   */
  public final int getState() {
    return (connectionType == 1 && btConnection != null) ?
      btConnection.getState() : (connectionType == 2 && wifiConnection != null ? wifiConnection
        .getState() : 0);
  }

  public final void setUiHandler(Handler handler) {
    uiHandler=handler;
  }

  public final void clearUiHandler() {
    uiHandler = null;
  }

  /**
   * Cancels both links but keeps the objects and does not touch ConnectionState. stopConnection,
   * by contrast, stops them and publishes 0. Both lock on the service instance.
   */
  public final synchronized void suspendConnection() {
    if (btConnection != null)
      btConnection.cancel();
    if (wifiConnection != null)
      wifiConnection.cancel();
    setWifiLock(false);
    setScreenWakeLock(false);
    setCpuWakeLock(false);
  }

  public synchronized void stopConnection() {
    if (btConnection != null)
      btConnection.stop();
    if (wifiConnection != null)
      wifiConnection.stop();
    ConnectionState.setState(0);
    setWifiLock(false);
    setScreenWakeLock(false);
    setCpuWakeLock(false);
  }

  // A lost connection is reported as idle
  private void setState(int state) {
    if (state == 5)
      state=0;
    sendMessageWithArgs(1, state, 0, null);
    ConnectionState.setState(state);
    // Since 5 has been mapped to 0 above, the case 5 label is never reached here. States outside 0
    // to 3 are only published.
    switch (state) {
      case 0:
      case 5:
        btEnabledByApp = false;
        wifiEnabledByApp = false;
        setScreenWakeLock(false);
        setCpuWakeLock(false);
        onWakeStateChanged(false);
        break;
      case 1:
      case 2:
        btEnabledByApp = false;
        wifiEnabledByApp = false;
        break;
      // Once the link is up, the screen and CPU locks held while connecting are released and
      // subclasses are told the link is awake.
      case 3:
        setScreenWakeLock(false);
        setCpuWakeLock(false);
        onWakeStateChanged(true);
        break;
    }
  }

  /**
   * The lock is not reference counted, so one release undoes any number of acquires.
   * FULL_HIGH_PERF exists only from API 12, so older systems get WIFI_MODE_FULL.
   */
  public final void setWifiLock(boolean enabled) {
    if (enabled) {
      if (wifiLock == null) {
        WifiManager manager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        if (manager != null) {
          wifiLock = manager.createWifiLock(Build.VERSION.SDK_INT < 12 ? WifiManager.WIFI_MODE_FULL : WifiManager.WIFI_MODE_FULL_HIGH_PERF, "Wifi connectivity");
          wifiLock.setReferenceCounted(false);
        }
      }
      wifiLock.acquire();
    } else if (wifiLock != null && wifiLock.isHeld())
      wifiLock.release();
  }


  protected WifiManager.WifiLock wifiLock = null;
  protected PowerManager.WakeLock screenWakeLock = null;
  protected PowerManager.WakeLock cpuWakeLock = null;


  public final void setScreenWakeLock(boolean state) {
    if (state) {
      if (screenWakeLock == null) {
        PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
        screenWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK |
          PowerManager.ACQUIRE_CAUSES_WAKEUP, "TabletTalk");
        screenWakeLock.setReferenceCounted(false);
      }

      Preferences.getInstance(this);
      long time = Preferences.getReconnectTime();

      // The hold time is clamped: a reconnect time of 0 or 60000 becomes 30000 ms, while 10000
      // stays. The lock therefore expires on its own even if it is never released.
      if (time <= 0 || time > 30000)
        time = 30000;

      screenWakeLock.setReferenceCounted(false);
      screenWakeLock.acquire(time);
    } else if (screenWakeLock != null) {
      // The lock object is discarded after release, so the next enable builds a new one.
      screenWakeLock.release();
      screenWakeLock = null;
    }
  }

  protected final void acquireCpuWakeLock(long duration) {
    if (cpuWakeLock == null) {
      PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
      cpuWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TabletTalk");
      cpuWakeLock.setReferenceCounted(false);
    }
    // A duration of 0 or less holds the CPU until setCpuWakeLock(false) releases it.
    if (duration > 0)
      cpuWakeLock.acquire(duration);
    else
      cpuWakeLock.acquire();
  }

  public final void setCpuWakeLock(boolean state) {
    if (state) {
      Preferences.getInstance(this);
      long time = Preferences.getReconnectTime();

      // Uses the same 30000 ms clamp as the screen lock. The CPU lock object is kept after release
      // and reused.
      if (time <= 0 || time > 30000)
        time = 30000;

      acquireCpuWakeLock(time);

    } else if (cpuWakeLock != null) {
      cpuWakeLock.release();
    }
  }


  protected void reconnect() {
    // Pending message 44 on the connection handler is dropped and the attempt counter reset before
    // deciding what to do.
    connectionHandler.removeMessages(44);
    reconnectAttempts = -1;
    // With reconnect on (the default) and the radio still usable, only onConnectionLost runs and
    // the method returns; subclasses may override that hook. Wifi without a network and
    // auto-Bluetooth on publishes idle and switches to type 1.
    if (Preferences.getPreferences(this).getBoolean(getString(R.string.PREFS_RECONNECT), true)) {
      if(connectionType == 1 && btConnection != null){
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if(adapter != null && adapter.isEnabled()){
          onConnectionLost();
          return;
        }
      }else if(connectionType == 2 && wifiConnection != null){
        final WifiManager wifi = (WifiManager)getSystemService(Context.WIFI_SERVICE);
        if((wifi.isWifiEnabled() && wifi.getConnectionInfo().getNetworkId() != -1) ||
            (getDeviceType() == 2 && Preferences.getPreferences(this).getBoolean(getString(R.string.PREFS_HOTSPOT), false))){
          onConnectionLost();
          return;
        }
        Preferences.getInstance(this);
        if (Preferences.isAutoBt()) {
          applyState(0);
          showToast("Wifi network connection lost. Switching to BT");
          reconnectIfChanged(1);
          return;
        }
      }
    }

    // Falls through when reconnect is off or no route is left. State 5 is published as 0, and
    // showNotification stops the service unless keepForeground is set.
    showToast("Tablet Talk connection lost.");
    applyState(5);
  }

  private void applyState(int state){
    setState(state);
    showNotification(getState());
  }

  /**
   * Timeouts release the Wifi, screen and CPU locks but leave the link state as it is.
   */
  protected final void onConnectionTimeout() {
    showToast("Tablet Talk connection timed out (Code 1)");
    setWifiLock(false);
    setScreenWakeLock(false);
    setCpuWakeLock(false);
  }

  protected final void onDiscoveryTimeout() {
    showToast("Tablet Talk discovery timed out (Code 2)");
    setWifiLock(false);
    setScreenWakeLock(false);
    setCpuWakeLock(false);
  }

  /**
   * Silently drops the data when no link exists for the current type. sendText passes id -1.
   */
  protected final void sendData(String toEmulator, long id) {
    if (connectionType == 1 && btConnection!=null) {
      btConnection.sendWithDelay(toEmulator.getBytes(), id);
    } else if (connectionType == 2 && wifiConnection!=null) {
      wifiConnection.sendWithDelay(toEmulator.getBytes(), id);
    }
  }

  /**
   * After stopping the link and detaching the UI, the preferences decide whether Bluetooth and
   * Wifi are turned off before the service stops.
   */
  private synchronized void shutdown() {
    stopConnection();
    uiHandler = null;
    if (Preferences.getPreferences(this).getBoolean(getString(R.string.PREFS_AUTO_DISABLE_BT), false)) {
      BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
      if (bluetooth != null)
        bluetooth.disable();
    }
    if (Preferences.getPreferences(this).getBoolean(getString(R.string.PREFS_AUTO_DISABLE_WIFI), false)) {
      WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
      wifi.setWifiEnabled(false);
    }
    stopSelf();
  }

  /**
   * Without keepForeground, the main screen is brought up with the "autoExit" extra, and then the
   * link and the service are stopped.
   */
  private void exitApp() {
    if (keepForeground)
      sendMessage(38);
    else {
      Intent intent = IntentFactory.getMainIntent(this, getDeviceType()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("autoExit", true);
      startActivity(intent);
      stopConnection();
      stopSelf();
    }
  }


  public final void setKeepForeground(boolean keepForeground) {
    this.keepForeground = keepForeground;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return binder;
  }

  /**
   * Sends a version record with a fresh random challenge and the md5 of that challenge with the
   * stored password, whatever the link state; failures are only printed.
   */
  protected final void sendPassword() {
    try {
      int ver = AppVersion.getVersionCode(this);
      SharedPreferences prefs = Preferences.getPreferences(this);
      String pw = prefs.getString(getString(R.string.PREFS_CON_PW), getString(R.string.def_pw));
      String challenge = BaseConnection.randomToken();
      sendText(SyncXmlCodec.verXml(ver, challenge, BaseConnection.md5Hex(challenge, pw), getDeviceType() == 2));
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    } catch (IllegalStateException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onCreate() {
    // Marks the service as running for ConnectionState; onDestroy clears it.
    ConnectionState.setConnected(true);
    appState = MessageDatabase.getInstance();

    // The thread must be started before getLooper returns its looper, and connectionHandler must
    // exist before any link object is built.
    HandlerThread thread = new HandlerThread("TabletTalk Connection", android.os.Process.THREAD_PRIORITY_DEFAULT);
    thread.start();
    looper = thread.getLooper();
    connectionHandler = new ServiceHandler(this, looper);

    Preferences.getInstance(this);
    connectionType = Preferences.getDefaultConnection();
    SharedPreferences state = getSharedPreferences("state", 0);
    savedState = state.getInt("state", 0);

    NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
    notificationManager.cancel(11);

    // The icon follows the stored connection type, and the text always shows the disconnected
    // status until the first state change replaces it.
    int drawable = connectionType == 1 ? R.drawable.stat_bt_dc : R.drawable.stat_wifi_dc;

    String ticker = "Tablet Talk Started";
    Notification notification = new Notification(drawable, ticker, System.currentTimeMillis());

    Intent notificationIntent = IntentFactory.getMainIntent(this, getDeviceType()).addFlags(
      Intent.FLAG_ACTIVITY_CLEAR_TOP);

    PendingIntent contentIntent = PendingIntent.getActivity(this, -1, notificationIntent, 0);
    notification.setLatestEventInfo(this, "Tablet Talk", getString(R.string.stat_disconnected), contentIntent);
    // Goes to the foreground at once with id 10, the same id that onStateChange and
    // showNotification reuse.
    startForeground(10, notification);

    ConnectionState.setState(0);

    LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
    // Local broadcasts for CON_CHANGE go to ConnectionChangeReceiver until cleanup unregisters it.
    IntentFilter filter=new IntentFilter("com.norlarel.tabtalk.CON_CHANGE");
    lbm.registerReceiver(connChangeReceiver, filter);
  }

  @Override
  public void onDestroy() {
    btEnabledByApp=false;
    wifiEnabledByApp=false;
    // Stops the links, releases every lock and unregisters the receiver before the looper quits.
    // Quitting the looper ends the background thread and drops any messages still queued.
    if (btConnection!=null) {
      btConnection.stop();
    }
    if (wifiConnection!=null) {
      wifiConnection.stop();
    }
    wifiConnection=null;
    btConnection=null;
    ConnectionState.setState(0);
    setWifiLock(false);
    setScreenWakeLock(false);
    setCpuWakeLock(false);
    onWakeStateChanged(false);
    cleanup();
    stopForeground(true);
    ConnectionState.setConnected(false);
    looper.quit();
  }

  @Override
  public void onRebind(Intent intent) {
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // While the Settings dirty flag is set, the service schedules its own stop after 500 ms and
    // asks not to be restarted.
    if (Settings.sDirty) {
      connectionHandler.postDelayed(new DelayedStopRunnable(this), 500);
      return START_NOT_STICKY;
    }

    // A null intent means the system restarted the sticky service. It reconnects only if the saved
    // state was 3, and only on this first start.
    if (intent == null) {
      if (savedState == 3) {
        connect();
      }
    } else {
      int cmd = intent.getIntExtra("onStartCmd", -1);
      handleCommand(cmd, intent);
    }
    // We want this service to continue running until it is explicitly
    // stopped, so return sticky.
    savedState = -1;
    return START_STICKY;
  }

  @Override
  public boolean onUnbind(Intent intent) {
    return false;
  }

  @Override
  public void onTaskRemoved(Intent rootIntent) {
    // If the link is connecting or connected (states 1 to 3) and the removed task's root activity
    // was SMSActivity, LaunchActivity is started again with the shortcut action.
    int state = getState();
    if ((state == 3 || state == 2 || state == 1)
      && rootIntent.getComponent().getClassName().startsWith("com.norlarel.tabtalk.SMSActivity")) {
      startActivity(new Intent(this, LaunchActivity.class).setAction("com.tabtalk.intent.action.SHORTCUT")
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
  }

  protected final void sendText(String message) {
    sendData(message, -1);
  }

  protected final IBinder binder = new ServiceBinder(this);

  /**
   * Sends only while connected (state 3); errors during encoding or sending are printed and the
   * message is lost.
   */
  protected final void sendEncodedMessage(int cmd, String message) {
    if (getState() == 3) {
      try {
        sendText(SyncXmlCodec.cmdXml(cmd, message));
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
}
