/*
 * Accepting side of a connection. It opens a TCP server socket on the port copied from the owner,
 * waits for one client, closes the server socket, and hands the accepted socket to
 * owner.onSocketConnected. A failed bind or an accept that ends without a socket calls
 * notifyError, unless the thread was paused. work closes the server socket so that a pause
 * interrupts accept.
 */
package com.norlarel.tabtalk;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

public final class ServerAcceptThread extends ConnectionWorker {
	final ConnectionManager2 owner;
	private ServerSocket serverSocket;

	int port;

	public ServerAcceptThread(final ConnectionManager2 o) {
		super(o);
		this.owner = o;
		this.port = this.owner.port;
	}

	@Override
	public final void work() {
		try {
			if (serverSocket != null) {
				serverSocket.close();
			}
		} catch (IOException closeEx) {
		}
	}

	@Override
	public final void run() {
		Socket socket = null;
		setName("Connect PHONE");

		try {
			this.serverSocket = new ServerSocket(this.port);
		} catch (IOException e) {
			// If binding fails, serverSocket stays null and the accept step below is skipped.
			if (!this.paused) {
				this.owner.notifyError();
			}
		}

		if (this.serverSocket != null) {

			try {
				if (this.owner.timeoutMs != -1) {
					this.serverSocket.setSoTimeout((int)this.owner.timeoutMs);
				}
				// When work closes the server socket, accept throws a SocketException. Like a
				// timeout, this leaves socket null.
				socket = this.serverSocket.accept();
			} catch (SocketException s) {
				// server socket closed/paused
			} catch (IOException e) {
			} finally {
				try {
					this.serverSocket.close();
				} catch (IOException e) {
				}
			}
			if (socket != null) {
				// Clearing serverThread first stops startWork in onSocketConnected from pausing
				// this thread during the hand-off.
				synchronized (this.owner) {
					owner.serverThread = null;
				}
				this.owner.onSocketConnected(socket);
			} else {
				if (!paused) {
					this.owner.notifyError();
				}
			}
		}

	}
}
