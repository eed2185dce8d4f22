/*
 * Shared base for the app's connections. It keeps a numeric state guarded by the object's monitor,
 * a WriteThread for outgoing bytes and a Handler that receives status messages. send and
 * sendWithDelay only act in state 3: they hand bytes to the writer or, if none exists yet, post
 * message 3 to the handler. stop and cancel call startWork and reset the state to 0, and
 * notifyError and notifyDone also reset it and post messages 6 and 7. The static helpers check
 * device names against a salted MD5 hex hash, so setHashSalt has to be called before checkHash.
 */
package com.norlarel.tabtalk;

import android.content.Context;
import android.os.Handler;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public abstract class BaseConnection {

    public final static byte[] encodedKey = "KEY_PLACEHOLDER".getBytes();

    /**
     * Salt appended after the device name in checkHash. It is static, so one value is shared by
     * every connection, and it stays null until setHashSalt runs.
     */
    protected static String hashSalt;

    protected final Context context;
    protected final Handler handler;
    protected int state;
    protected WriteThread writer;

    public long retryCount = 15;
    public long timeoutMs = 15000;

    String deviceName;

    public BaseConnection(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        state = 0;
    }

    /**
     * Both sides are lowercased, so the comparison ignores hex letter case; a null name or hash
     * yields false without hashing.
     */
    public static boolean checkHash(String deviceName, String hash) {
        if (deviceName == null || hash == null) {
            return false;
        }
        String checkHash = md5Hex(deviceName, hashSalt).toLowerCase();
        hash = hash.toLowerCase();
        return checkHash.equals(hash);
    }

    /**
     * Generates hex MD5 string from two java Strings
     *
     * @param name Left side of MD5 hash
     * @param salt Right side of MD5 hash
     * @return Hex string of MD5
     */
    protected static String md5Hex(String name, String salt) {
        byte[] digest = null;
        try {
            final MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(name.getBytes());
            messageDigest.update(salt.getBytes());
            digest = messageDigest.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        final StringBuilder builder = new StringBuilder();
        // Each byte is masked to 0..255 and written as two lowercase hex digits, with single
        // digits padded by a leading zero, so 0x0A gives "0a" and the 16-byte MD5 digest yields 32
        // characters.
        for (int i = 0; i < digest.length; i++) {
            String hexString = Integer.toHexString(0xFF & digest[i]);
            if (hexString.length() == 1) {
                builder.append('0');
            }
            builder.append(hexString);
        }
        return builder.toString();
    }

    public static void setHashSalt(String hashSalt) {
        BaseConnection.hashSalt = hashSalt;
    }

    public static String randomToken() {
        final SecureRandom random = new SecureRandom();
        // The result is a signed decimal int, so a token may begin with a minus sign and ranges
        // from one to eleven characters.
        return Integer.toString(random.nextInt());
    }

    protected abstract void startWork();

    protected final synchronized void setState(int state, boolean notifyHandler) {
        this.state = state;
        if (notifyHandler) {
            // Message what=1 carries the new state in arg1 and -1 in arg2.
            handler.obtainMessage(1, state, -1).sendToTarget();
        }
    }

    /**
     * Examples: setTimeout(15000, false) gives retryCount 10 and timeoutMs 15000; setTimeout(-1,
     * false) gives retryCount 1 and timeoutMs -1; any call with retry true gives retryCount 1 and
     * timeoutMs -2. Integer division drops the remainder, so 2000 ms yields 1 and anything under
     * 1500 ms yields 0.
     */
    public final synchronized void setTimeout(long timeoutMs, boolean retry) {
        if (timeoutMs == -1 || retry) {
            retryCount = 1;
        } else {
            retryCount = timeoutMs / 1500L;
        }
        if (retry) {
            this.timeoutMs = -2;
        } else {
            this.timeoutMs = timeoutMs;
        }
    }

    public final void send(final byte[] buffer) {
        WriteThread writeThread = null;
        // The writer reference is read under the lock but write is called outside it, so a slow
        // write does not hold up other synchronized calls on this connection.
        synchronized (this) {
            if (state != 3) {
                return;
            } else {
                writeThread = writer;
            }
        }
        if (writeThread != null) {
            writeThread.write(buffer, -1);
        } else {
            //write thread has not started yet
            handler.obtainMessage(3, -1, 0, null).sendToTarget();
        }
    }

    public final void sendWithDelay(final byte[] buffer, final long delay) {
        synchronized (this) {
            if (state == 3) {
                // Each delayed send starts its own SendTask thread, which reads the writer when it
                // runs rather than at this point.
                SendTask sendTask = new SendTask(this, buffer, delay);
                sendTask.start();
            }
        }
    }

    public final synchronized void setDeviceName(final String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * Returns the current connection state.
     */
    public final synchronized int getState() {
        return state;
    }

    /**
     * Stops the worker and resets the state without notifying the handler.
     */
    public final synchronized void stop() {
        // startWork runs while this connection's lock is held, before the state is changed.
        startWork();
        setState(0, false);
    }

    /**
     * Stops the worker and resets the state, notifying the handler.
     */
    public final synchronized void cancel() {
        startWork();
        setState(0, true);
    }

    protected final void notifyError() {
        // The error path reports state 0 through message 1 and then posts message 6, while
        // notifyDone skips the state message and posts only 7.
        setState(0, true);

        handler.obtainMessage(6).sendToTarget();
    }

    protected final void notifyDone() {
        setState(0, false);
        handler.obtainMessage(7).sendToTarget();
    }

}
