/*
 * Checks what starting the Application object sets up for each stored device type. One test starts
 * it as the manifest does, with no type stored. Another stores "1", and a third stores "1" then
 * "2". Each test checks the AppStarter flags, the SmileyParser singleton and whether a receiver
 * for the notification-deleted action is registered.
 */
package com.norlarel.tabtalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.norlarel.tabtalk.util.AppStarter;
import com.norlarel.tabtalk.util.MessageDatabase;
import com.norlarel.tabtalk.util.SmileyParser;

import org.junit.Test;

public class AppStartTest extends AppTest
{
	private static final String NOTIFICATION_DELETED = "com.norlarel.tabtalk.intent.action.NOTIFICATION_DELETED";

	/**
	 * True when the shadow application holds at least one receiver that would match a broadcast of
	 * the deleted action.
	 */
	private boolean deletedReceiverRegistered()
	{
		return !shadowOf(app).getReceiversForIntent(new Intent(NOTIFICATION_DELETED)).isEmpty();
	}

	@Test
	public void manifestStartsTheAppWithoutATypeAndNothingElse()
	{
		// With no type stored, the database exists but AppStarter has not run, and no smiley
		// parser or receiver has been created.
		assertTrue(app instanceof TabletTalk);
		assertEquals(StoreType.PLAY, TabletTalk.storeType);
		assertNotNull(MessageDatabase.getInstance());
		assertFalse(AppStarter.started);
		assertNull(SmileyParser.getInstance());
		assertFalse(deletedReceiverRegistered());
	}

	@Test
	public void tabletTypeSetsUpTheTabletParts()
	{
		startAs("1");

		assertTrue(AppStarter.started);
		assertFalse(AppStarter.fullMode);
		// One ImageSpan for one smiley shows that the parser was built and loaded its smiley
		// table.
		Spanned text = SmileyParser.getInstance().addSmileys("a :-) b");
		assertEquals(1, text.getSpans(0, text.length(), ImageSpan.class).length);
		assertTrue(deletedReceiverRegistered());
	}

	@Test
	public void phoneTypeReleasesTheTabletParts()
	{
		// Starting as "1" first sets up the parser and the receiver, so the checks after starting
		// as "2" show that they are released, not merely never made.
		startAs("1");
		startAs("2");

		assertTrue(AppStarter.started);
		assertTrue(AppStarter.fullMode);
		assertNull(SmileyParser.getInstance());
		assertFalse(deletedReceiverRegistered());
	}
}
