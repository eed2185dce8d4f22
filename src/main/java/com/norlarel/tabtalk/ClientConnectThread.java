/*
 * Worker thread that tries to get a connected TCP socket to the peer. It can connect directly to a
 * known host, broadcast a signed "discover" UDP message and wait for a "found" reply, or do both.
 * A successful discovery switches the thread to a direct connect to the replying host on the next
 * pass of the loop. Attempts repeat every 1.5 s, up to the owner's retryCount, until the thread is
 * paused. On success the socket goes to owner.onSocketConnected; otherwise the owner reports an
 * error or retries. work closes both sockets, which unblocks a pending connect or receive in run.
 */
package com.norlarel.tabtalk;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

public final class ClientConnectThread extends ConnectionWorker {
	final ConnectionManager2 owner;
	private final int port;
	private String host;
	private DatagramSocket discoverySocket;
	private Socket socket = null;
	private boolean directConnect, discover;

	public ClientConnectThread(final ConnectionManager2 owner, String host,
			boolean directConnect, boolean discover) {
		super(owner);
		this.owner = owner;
		this.host = host;
		this.port = owner.port;
		this.directConnect = directConnect;
		this.discover = discover;
	}

	@Override
	public final void work() {
		try {
			if (socket != null) {
				socket.close();
			}
			if (discoverySocket != null) {
				discoverySocket.close();
			}
		} catch (IOException closeException) {
		}
	}

	@Override
	public final void run() {

		// The loop runs if a remote address is set, discovery is off, or direct connect is on.
		// With discovery alone and no remoteAddress there is nowhere to send the broadcast, so it
		// goes straight to retryConnect.
		if (owner.remoteAddress != null || !discover || directConnect) {
			int i = 0;
			while (i < owner.retryCount && !this.paused) {
				// Try connecting to remote
				if (directConnect) {
					try {
						// Connecting blocks until timeout
						InetSocketAddress hostAddress = new InetSocketAddress(
								host, port);
						Socket socket = new Socket();
						// no local address
						socket.bind(null);
						// The 500 ms connect timeout keeps each attempt short. An IOException
						// falls through to discovery or to the next pass.
						socket.connect(hostAddress, 500);
						// ready to go
						this.socket = socket;
						break;
					} catch (IOException e) {
					}
				}

				if (this.discover) {
					try {
						// Binds the same port the peer's DiscoveryThread replies to (owner.port),
						// so the "found" packet arrives on this socket.
						discoverySocket = new DatagramSocket(port);
						discoverySocket.setBroadcast(true);
						discoverySocket.setSoTimeout(500);

						String xml = "<TT cmd=\"" + "discover"
								+ "\" c=\"%s\" s=\"%s\"/>";
						// sign
						String cypherText = BaseConnection.md5Hex(
								ConnectionManager2.deviceId,
								BaseConnection.hashSalt);
						// format xml string
						String msg = String.format(xml,
								ConnectionManager2.deviceId, cypherText);

						// The broadcast goes to owner.remoteAddress at the shared port. The length
						// is the character count of msg.
						DatagramPacket p = new DatagramPacket(msg.getBytes(),
								msg.length(), owner.remoteAddress, owner.port);
						discoverySocket.send(p);
						// Wait for a "found" reply
						InetAddress recipient = owner.listenForReply(
								discoverySocket, "found");
						// A reply makes the next pass connect directly to the replying host. The
						// host is also handed to owner.setDeviceName; retryConnect reconnects to
						// deviceName when it is set.
						if (recipient != null) {
							host = recipient.getHostAddress();
							directConnect = true;
							owner.setDeviceName(host);
						}
					} catch (IOException puncEx) {

					} finally {
						if (discoverySocket != null) {
							discoverySocket.close();
						}
					}

				}

				// Wait before the next attempt
				try {
					sleep(1500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// With timeoutMs set to -1 the counter never advances, so the loop ends only on
				// success or pause.
				if (owner.timeoutMs != -1) {
					// Potential infinite retries if timeout set to -1
					i++;
				}
			}

			// Socket is now connected, hand it over
			if (socket != null) {

				// Clearing connectThread under the owner's lock comes first. Otherwise startWork
				// in onSocketConnected would pause this thread, and its work would close the
				// socket just handed over.
				synchronized (owner) {
					owner.connectThread = null;
				}

				owner.onSocketConnected(socket);
				return;
			} else if (!paused && directConnect) {
				owner.notifyError();
			} else if (!paused && discover) {
				owner.retryConnect();
			}
		} else {
			owner.retryConnect();
		}
	}
}
