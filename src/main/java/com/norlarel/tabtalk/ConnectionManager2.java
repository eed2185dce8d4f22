/*
 * Coordinates a Wi-Fi link between this device and a peer over one shared port. restart listens
 * for the peer: a DiscoveryThread answers "discover" broadcasts while a ServerAcceptThread waits
 * for a TCP connection. connectTo and retryConnect instead start a ClientConnectThread. Whichever
 * worker gets a socket first calls onSocketConnected, which pauses every other worker through
 * startWork and starts a SocketIoThread. UDP messages are single TT XML elements; their attributes
 * are parsed into a map and checked with checkHash before the cmd attribute is compared. Static
 * helpers keep a per-network host address in the "wifi_config" preferences, keyed by the Wi-Fi
 * network id.
 */
package com.norlarel.tabtalk;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;

import java.io.IOException;
import java.io.StringReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class ConnectionManager2 extends BaseConnection {

	// Positions of the characters picked by buildKeyName()
	private static final int[] keyIndexes = {11, 98, 9, 6};

	// Parts of the key joined by getKeyString(); replace with the real parts.
	private static byte[] encodedBytes = "PLACEHOLDER_KEY_PART_2".getBytes();
	private static final char[] tableChars = "PLACEHOLDER_KEY_PART_3".toCharArray();
	private static char[] cipherChars2 = "PLACEHOLDER_KEY_PART_4".toCharArray();
	private static final char[] cipherChars = "PLACEHOLDER_KEY_PART_1".toCharArray();

	/**
	 * Created once per process by randomToken. It is sent as attribute c in discover and found
	 * messages, together with its md5Hex signature as attribute s.
	 */
	final static String deviceId = randomToken();

	/**
	 * Returns null when Wi-Fi is off or not associated (network id -1). Otherwise it returns the
	 * address saved for this network, or the def_address string resource when none has been saved.
	 */
	public static String getSavedAddress(final Context context) {
		WifiInfo wi = getWifiInfo(context);
		int networkId = wi == null ? -1 : wi.getNetworkId();
		if (networkId == -1) {
			return null;
		} else {
			SharedPreferences prefs = context.getSharedPreferences(
					"wifi_config", Context.MODE_PRIVATE);
			final String defaultVal = context.getString(R.string.def_address);
			String address = prefs.getString(Integer.toString(networkId),
					defaultVal);
			return address;
		}

	}

	/**
	 * Unlike getSavedAddress, this takes the network id directly. It falls back to "Not yet
	 * configured", the same value connectTo and retryConnect treat as no address.
	 */
	public static String getConfigValue(final Context context, int netId) {
		SharedPreferences prefs = context.getSharedPreferences(
				"wifi_config", Context.MODE_PRIVATE);
		String address = prefs.getString(Integer.toString(netId),
				"Not yet configured");
		return address;
	}

	protected DiscoveryThread discoveryThread;
	protected ServerAcceptThread serverThread;
	protected ClientConnectThread connectThread;
	/**
	 * Flipped on every bad signature in listenForReply, so the password error reaches the handler
	 * only on every other failure.
	 */
	boolean showPasswordError = true;
	/**
	 * ClientConnectThread and ServerAcceptThread copy the port when they are constructed, so a
	 * later setPort affects only new workers.
	 */
	int port;
	/**
	 * The destination of the discover broadcast in ClientConnectThread. When it is null and
	 * discovery is the only method, the client goes straight to retryConnect.
	 */
	InetAddress remoteAddress;

	/**
	 * Determines if this device is connected to a WiFi network.
	 * 
	 * @param c
	 *            Context in which WifiManager is to be obtained.
	 * @return true if this phone/tablet is connected to a WiFi network.
	 */
	public static boolean isWifiConnected(final Context c) {
		final WifiManager wifiManager = ((WifiManager) c
				.getSystemService(Context.WIFI_SERVICE));

		if (!wifiManager.isWifiEnabled()) {
			/* If wifi disabled then it's a forgone conclusion */
			return false;
		} else {
			final WifiInfo connectionInfo = wifiManager.getConnectionInfo();
			return connectionInfo.getNetworkId() != -1;
		}
	}

	/**
	 * Determines whether the currently connected WiFi network has been
	 * configured, i.e. the IP address of the host has been entered.
	 * 
	 * @param c
	 *            Context in which WifiManager is to be obtained.
	 * @return True if the host IP address has been entered. May not reflect
	 *         actual IP address.
	 */
	public static boolean isWifiConfigured(final Context c) {
		final WifiManager wifiManager = ((WifiManager) c
				.getSystemService(Context.WIFI_SERVICE));
		final WifiInfo connectionInfo = wifiManager.getConnectionInfo();

		int networkId = connectionInfo.getNetworkId();
		if (networkId == -1) {
			return false;
		}
		SharedPreferences prefs = c.getSharedPreferences("wifi_config",
				Context.MODE_PRIVATE);
		// Any saved entry for the current network counts, so the stored address itself is not
		// checked here.
		return prefs.contains(Integer.toString(networkId));
	}

	/**
	 * Returns the key joined from its parts.
	 * 
	 * @return the key string
	 */
	public static String getKeyString() {
		// Joins the arrays in the order cipherChars, encodedBytes, tableChars, cipherChars2. The
		// 350 is only the builder's starting capacity.
		StringBuilder buf = new StringBuilder(350);
		buf.append(new String(cipherChars));
		buf.append(new String(encodedBytes));
		buf.append(tableChars);
		buf.append(cipherChars2);
		return buf.toString();
	}

	public static String buildKeyName() {

		// Takes one character from each array at the fixed keyIndexes positions, between the
		// literal 'd' and 'a'. Only the cipherChars index is reduced modulo its length, so the
		// other three positions must lie inside their arrays or an ArrayIndexOutOfBoundsException
		// is thrown.
		return new String(
				new char[] {
						cipherChars2[keyIndexes[0]],
						'd',
						cipherChars[keyIndexes[1] % cipherChars.length],
						tableChars[keyIndexes[2]],
						cipherChars2[keyIndexes[3]],
						'a' });

	}

	/**
	 * Used by retryConnect for a direct connect with no discovery. startWork runs before the new
	 * thread is created, so only one connect thread is ever active.
	 */
	private synchronized void startConnecting(String address) {
		this.setState(2, true);
		startWork();
		connectThread = new ClientConnectThread(this, address, true, false);
		connectThread.start();
	}

	public ConnectionManager2(final Context context, final Handler handler) {
		super(context, handler);
	}

	public static InetAddress getLocalAddress(final Context c)
			throws UnknownHostException {
		final WifiManager wifiManager = ((WifiManager) c
				.getSystemService(Context.WIFI_SERVICE));
		DhcpInfo dhcp = wifiManager.getDhcpInfo();
		if (dhcp != null) {
			// broadcast address of the local subnet
			int broadcast = (dhcp.ipAddress & dhcp.netmask)
					| ~dhcp.netmask;
			byte[] quads = new byte[4];
			for (int k = 0; k < 4; k++) {
				// Byte k is taken from bits 8k to 8k+7, so the least significant byte of the int
				// becomes the first octet of the address.
				quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
			}
			return InetAddress.getByAddress(quads);
		} else {
			return null;
		}
	}

	/**
	 * Pauses the I/O, discovery, connect and connection acceptor threads and
	 * sets
	 * <ul>
	 * <li>{@link BaseConnection#writer}</li>
	 * <li>{@link #discoveryThread}</li>
	 * <li>{@link #connectThread}</li>
	 * <li>{@link #serverThread}</li>
	 * </ul>
	 * to null.
	 */
	@Override
	protected final void startWork() {
		// Each field is cleared after its pause, so a later startWork does not pause the same
		// worker twice, and new workers can be assigned.
		if (writer != null) {
			writer.pause();
			writer = null;
		}

		if (discoveryThread != null) {
			discoveryThread.pause();
			discoveryThread = null;
		}

		if (connectThread != null) {
			connectThread.pause();
			connectThread = null;
		}

		if (serverThread != null) {
			serverThread.pause();
			serverThread = null;
		}

	}

	public final void setPort(final int port) {
		this.port = port;
	}

	protected final synchronized void connectTo(final String address) {
		this.setState(2, true);
		startWork();
		// A usable address enables both direct connect and discovery. Null or "Not yet configured"
		// leaves discovery only, which needs remoteAddress set or it ends in retryConnect.
		if (address != null && !address.equals("Not yet configured")) {
			connectThread = new ClientConnectThread(this, address, true, true);
		} else {
			connectThread = new ClientConnectThread(this, address, false, true);
		}
		connectThread.start();

	}

	public final void setRemoteAddress(final InetAddress addr) {
		this.remoteAddress = addr;
	}

	/**
	 * Starts the I/O thread on the connected socket and reports the
	 * connection to the handler.
	 * 
	 * @param sock
	 *            the connected socket
	 */
	public final synchronized void onSocketConnected(final Socket sock) {
		// Pauses any discovery, server or connect thread still waiting. The caller has already
		// cleared its own field, so it is not paused.
		this.startWork();
		this.writer = new SocketIoThread(this, sock);
		this.writer.start();
		InetAddress remote = sock.getInetAddress();
		Bundle bundle = new Bundle();
		// The name entry is the literal "name"; only the address comes from the socket.
		bundle.putString("name", "name");
		bundle.putString("address", remote.getHostAddress());
		this.setState(3, false);
		this.handler.obtainMessage(4, 3, 0,
				bundle).sendToTarget();
	}

	protected final synchronized void restart() {
		// Listening mode: both new threads use owner.port, one for UDP discovery and one for TCP
		// accept. Previous workers are paused first.
		startWork();
		this.setState(1, true);
		discoveryThread = new DiscoveryThread(this);
		discoveryThread.start();
		serverThread = new ServerAcceptThread(this);
		serverThread.start();
	}

	protected final void retryConnect() {
		// Reconnects directly to deviceName only when it holds a real address. An empty, null or
		// "Not yet configured" name sets state 0 and sends message 14 to the handler instead.
		if (this.deviceName != null && this.deviceName.length() > 0
				&& !this.deviceName.equals("Not yet configured")) {
			startConnecting(this.deviceName);
		} else {
			// We don't know who to reconnect to...
			setState(0, true);
			Message msg = this.handler.obtainMessage(14);
			this.handler.sendMessage(msg);
		}
	}

	public static String formatIp(int ip) {
		String ipAddress = Formatter.formatIpAddress(ip);

		return ipAddress;
	}

	public static WifiInfo getWifiInfo(final Context c) {
		final WifiManager wifiManager = ((WifiManager) c
				.getSystemService(Context.WIFI_SERVICE));

		if (!wifiManager.isWifiEnabled()) {
			/* If wifi disabled then it's a forgone conclusion */
			return null;
		} else {

			final WifiInfo connectionInfo = wifiManager.getConnectionInfo();
			return connectionInfo;
		}

	}

	public static int getWifiIp(final Context c) {
		final WifiInfo wi = getWifiInfo(c);
		return wi == null ? -1 : wi.getIpAddress();
	}

	/**
	 * Collects the attributes of every TT start tag into one map, so a later TT tag overwrites
	 * earlier keys. Returns null on malformed XML. Example: <TT cmd="found" c="x" s="y"/> gives
	 * {cmd=found, c=x, s=y}.
	 */
	private static HashMap parseMessage(final String message) {
		final HashMap map = new HashMap(); // parse query
		try {
			XmlPullParserFactory fac = XmlPullParserFactory.newInstance();
			fac.setNamespaceAware(true);
			XmlPullParser parser = fac.newPullParser();
			parser.setInput(new StringReader(message));
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// getName is null for non-tag events, but it is only used in the START_TAG case.
				String tagname = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if (tagname.equals("TT")) {
						for (int i = 0; i < parser.getAttributeCount(); i++) {
							map.put(parser.getAttributeName(i),
									parser.getAttributeValue(i));
						}
					}
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException | IOException e) {
			return null;
		}
		return map;

	}

	public static void saveNetworkConfig(final Context context,
			String address) {
		final WifiInfo wi = getWifiInfo(context);
		// Does nothing when Wi-Fi is off or not associated. commit writes to storage before
		// returning.
		if (wi != null) {
			int network = wi.getNetworkId();
			if (network != -1) {
				SharedPreferences.Editor edit = context.getSharedPreferences("wifi_config",
						Context.MODE_PRIVATE).edit();
				edit.putString(Integer.toString(network), address);
				edit.commit();
			}
		}
	}

	/**
	 * Waits for an incoming packet on the broadcast socket.
	 * 
	 * @param socket
	 *            An open Socket on which we listen for packets.
	 * @param cmd
	 *            command we want to listen for
	 * @return address of the sender of a matching packet, or null on timeout
	 * @throws IOException
	 */
	InetAddress listenForReply(final DatagramSocket socket, final String cmd)
			throws IOException {
		// One 1024-byte buffer is reused for every packet, and receive truncates longer datagrams
		// to its length.
		byte[] msg = new byte[1024];
		InetAddress result = null, rcvAddr;
		try {
			// Keeps receiving until a packet with a valid signature and the requested cmd arrives,
			// and returns its sender. result is never set to anything but null, so a
			// SocketTimeoutException ends the method with null. Without a timeout, receive blocks
			// until the socket is closed, and that IOException goes to the caller.
			while (true) {
				final DatagramPacket p = new DatagramPacket(msg, msg.length);

				socket.receive(p);

				String text = new String(p.getData(), 0, p.getLength());

				rcvAddr = ((InetSocketAddress) p.getSocketAddress())
						.getAddress();

				// Make sure it's the expected command.
				final HashMap map = parseMessage(text);
				if (map == null) {
					// Not valid message
					rcvAddr = null;
				} else {
					// The signature is checked before the command, so a packet with a bad
					// signature triggers the password message whatever its cmd.
					if (!checkHash((String) map.get("c"), (String) map.get("s"))) {
						// Invalid password
						if (showPasswordError) {
							handler.obtainMessage(
									5,
									"Error: invalid password for connection request. Passwords on phone and tablet must match.")
									.sendToTarget();
						}
						showPasswordError = !showPasswordError;
						rcvAddr = null;
					} else {
						String command = (String) map.get("cmd");
						if (!(command != null && command.equals(cmd))) {
							rcvAddr = null;
						}
					}
				}

				if (rcvAddr != null) {
					return rcvAddr;
				} else {
					result = rcvAddr;
				}
			}
		} catch (SocketTimeoutException ex) {
		}
		return result;
	}

}
