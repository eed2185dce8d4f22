/*
 * Listening side of discovery. It binds owner.port for UDP, waits for one signed "discover"
 * message, and answers the sender with a signed "found" message on the same port. The socket is
 * then closed and the thread ends after this single exchange. work closes the socket so a pause
 * ends a blocking receive.
 */
package com.norlarel.tabtalk;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public final class DiscoveryThread extends ConnectionWorker {
	final ConnectionManager2 owner;
	DatagramSocket socket;
	boolean ready = false;

	public DiscoveryThread(final ConnectionManager2 o) {
		super(o);
		this.owner = o;

	}

	@Override
	public synchronized final void work() {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public final void run() {
		InetAddress recipient = null;
		try {
			socket = new DatagramSocket(owner.port);
			socket.setBroadcast(true);

			// With timeoutMs set to -1 no timeout is set, and receive blocks until work closes the
			// socket.
			if (owner.timeoutMs != -1) {
				socket.setSoTimeout((int) owner.timeoutMs);
			}

			recipient = owner.listenForReply(socket, "discover");
			// Null means the timeout expired with no valid discover packet, so the thread ends
			// without replying.
			if (recipient != null) {

				String xml = "<TT cmd=\"" + "found" + "\" c=\"%s\" s=\"%s\"/>";
				// sign
				String cypherText = BaseConnection.md5Hex(
						ConnectionManager2.deviceId, BaseConnection.hashSalt);
				// format xml string
				xml = String.format(xml, ConnectionManager2.deviceId,
						cypherText);

				DatagramPacket p = new DatagramPacket(xml.getBytes(),
						xml.length(), recipient, owner.port);

				socket.send(p);
			}

		} catch (IOException ex) {

		} finally {
			if (socket != null) {
				socket.close();
			}
		}

	}
}
