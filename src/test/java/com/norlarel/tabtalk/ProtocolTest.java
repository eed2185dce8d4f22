/*
 * Feeds XML text through a SyncXmlCodec and checks the Android messages it posts for each element
 * it reads. Each test hands a stream to read, which parses until the stream ends and then drains
 * the main looper. By then the handler has copied every posted message into received, in the order
 * they arrived.
 */
package com.norlarel.tabtalk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.norlarel.tabtalk.util.IncomingMessage;
import com.norlarel.tabtalk.util.SendRequest;
import com.norlarel.tabtalk.util.SyncXmlCodec;

import org.junit.Test;

import java.io.PipedReader;
import java.io.PipedWriter;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/** The rules of the XML stream between the tablet and the phone. */
public class ProtocolTest extends AppTest
{
	/**
	 * Holds copies of the messages the codec posted, in delivery order; JUnit builds a new
	 * instance for every test, so each test starts with an empty list.
	 */
	private final List<Message> received = new ArrayList<Message>();
	private final SyncXmlCodec codec = new SyncXmlCodec(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// The looper recycles a message once handleMessage returns, so a copy is kept instead
			// of msg itself.
			received.add(Message.obtain(msg));
		}
	});

	/** Reads the stream to its end, which the codec meets as a closed link. */
	private void read(java.io.Reader stream)
	{
		try {
			codec.processStream(stream);
		} catch (Exception endOfStream) {
			// the link closed
		}
		// Messages posted while parsing wait in the main looper's queue until this runs them;
		// without it received stays empty.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void handshakeWithTheWrongPasswordIsRefused() throws Exception
	{
		BaseConnection.setHashSalt("secret");
		String good = SyncXmlCodec.verXml(7, "abc", BaseConnection.md5Hex("abc", "secret"), false);
		String bad = SyncXmlCodec.verXml(7, "abc", BaseConnection.md5Hex("abc", "guess"), false);
		read(new StringReader(good + bad));

		assertEquals(2, received.size());
		// Two handshakes give two messages, each with the 7 given to verXml in arg1. arg2 is 1 for
		// the hash made with the configured salt and -1 for the hash made with another salt.
		assertEquals("11 7 1", received.get(0).what + " " + received.get(0).arg1 + " " + received.get(0).arg2);
		assertEquals("11 7 -1", received.get(1).what + " " + received.get(1).arg1 + " " + received.get(1).arg2);
	}

	@Test
	public void childElementsThatAreNotUsedAreSkipped() throws Exception
	{
		// Unused children such as to and d sit between the used ones, yet both messages still
		// arrive, so the parser keeps its place past them.
		read(new StringReader("<sms><n>5551234</n><to>5550000</to><d>1000</d><b>hi</b><t>1</t></sms>"
				+ "<sms_send><n>5559999</n><b>yo</b><t>1</t><id_t>7</id_t></sms_send>"));

		assertEquals(2, received.size());
		assertEquals(23, received.get(0).what);
		assertEquals("hi", ((IncomingMessage) received.get(0).obj).body);
		assertEquals(22, received.get(1).what);
		assertEquals(7, ((SendRequest) received.get(1).obj).messageId);
	}

	@Test
	public void aMessageSplitAcrossWritesArrivesWhole() throws Exception
	{
		final PipedWriter link = new PipedWriter();
		PipedReader reader = new PipedReader(link);
		final String read = SyncXmlCodec.readXml("5551234");
		Thread writer = new Thread() {
			@Override
			public void run() {
				try {
					// The first seven characters end partway through the element, so the first
					// read meets an unfinished element.
					link.write(read.substring(0, 7));
					link.flush();
					Thread.sleep(100);
					// The rest of the element and a second one come in one write, and close ends
					// the stream so read returns.
					link.write(read.substring(7) + SyncXmlCodec.reqSyncXml(true, 3));
					link.close();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		};
		writer.start();
		read(reader);
		writer.join();

		assertEquals(2, received.size());
		assertEquals(40, received.get(0).what);
		assertEquals("5551234", received.get(0).obj);
		// reqSyncXml(true, 3) comes back with 1 in arg1 for the true and 3 in arg2.
		assertEquals("37 1 3", received.get(1).what + " " + received.get(1).arg1 + " " + received.get(1).arg2);
	}
}
