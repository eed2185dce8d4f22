/*
 * Carries data over an established connection. run feeds the socket's character stream into a
 * SyncXmlCodec bound to the owner's handler, and write sends raw bytes and reports the outcome to
 * the handler as message 3. The constructor fetches the streams once. If that fails the fields
 * stay null, so run does nothing and writes report failure. work shuts down both directions and
 * closes the socket and then the streams, which ends the blocking read in run.
 */
package com.norlarel.tabtalk;

import com.norlarel.tabtalk.util.SyncXmlCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;

public final class SocketIoThread extends WriteThread {
	final ConnectionManager2 owner;
    private  final Socket socket;
    private final InputStream input;
    private final OutputStream output;
    private final InputStreamReader reader;

    /**
     * Creates an instance with the given open Socket.
     * @param socket the connected socket to read from and write to.
     */
    public SocketIoThread(final ConnectionManager2 owner, final Socket socket) {
    	super(owner);
       this.owner = owner;
    	this.socket = socket;
        // Locals collect the streams because the final fields can be assigned only once, after the
        // try block.
        InputStream inStream = null;
        OutputStream outStream = null;
        InputStreamReader r = null;

        // Get socket streams
        try {
            inStream = socket.getInputStream();
            outStream = socket.getOutputStream();
            // The reader uses the platform default charset.
            r = new InputStreamReader(inStream);
        } catch (IOException streamsError) {
            if (!paused) {
               owner.notifyDone();
            }
        }

        this.input = inStream;
        this.output = outStream;
        this.reader = r;
    }

    /**
     * Closes the streams and the socket.
     */
    @Override
	public final void work() {
        if (socket != null) {
            // Each step has its own catch, so a failure in one does not skip the later ones.
            try {
                socket.shutdownOutput();
            } catch (IOException outEx) {
            }

            try {
                socket.shutdownInput();
            } catch (IOException inEx) {
            }

            try {
            socket.close();
            } catch (IOException close) {

            }
        }
    	try {
    		if (output != null) {
    			output.close();
    		}

    		if (input != null) {
    			input.close();
    		}
        } catch (IOException closeEx) {
        }
    }

	/**
     * Writes the given bytes to the socket.
     * @param howMuch The bytes to write.
     */
    @Override
	public synchronized final void write(byte[] howMuch, long delay) {
        // Message 3 carries the delay as arg1 and a success flag as arg2 (1 written, 0 failed).
        // Example: write(b, 200) sends (3, 200, 1) on success. With delay -1 a successful write
        // sends nothing, but a failure is still reported. The method is synchronized so concurrent
        // writes do not interleave their bytes.
        try {
            if (output != null) {
                output.write(howMuch);

                if (delay != -1) {
                    owner.handler.obtainMessage(
                    		3, (int) delay, 1, null).sendToTarget();
                }
            } else {
                owner.handler.obtainMessage(
                		3, (int) delay, 0, null).sendToTarget();
            }
        } catch (IOException e) {
            owner.handler.obtainMessage(
            		3, (int) delay,  0, null).sendToTarget();

            cancel();
        }
    }
	   @Override
		public final void run() {
		        // processStream blocks until the stream ends or throws. An exception while not
		        // paused pauses this worker and tells the owner the connection is done. A paused
		        // thread stays silent because the close was expected.
		        if (input != null) {
		            final SyncXmlCodec sehandler = new SyncXmlCodec(owner.handler);
		            
		            try {
		                sehandler.processStream(reader);
		            } catch (final Exception e) {
		                if (!paused) {
		                	pause();
		                    owner.notifyDone();
		                }
		            }
		        }
			}
}
