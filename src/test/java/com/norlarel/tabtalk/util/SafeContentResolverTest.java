/*
 * Tests of SafeContentResolver against FailingProvider, a provider that throws an SQLiteException
 * for every query, insert, update and delete. Each test sets the shared message, then registers
 * the provider and calls through the application's resolver. An "unable to open database file"
 * error turns into -1 for update and delete and null for query and insert, while other SQLite
 * errors reach the caller. A last test checks that the generated resource ids match the resources
 * table.
 */
package com.norlarel.tabtalk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.norlarel.tabtalk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

public class SafeContentResolverTest extends com.norlarel.tabtalk.AppTest
{
	/** A provider whose every call fails with the given SQLite message. */
	public static class FailingProvider extends ContentProvider
	{
		/**
		 * Static, so a test sets it once for whatever provider instance Robolectric builds; it is
		 * read only when a call throws.
		 */
		static String message;

		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { throw new SQLiteException(message); }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { throw new SQLiteException(message); }
		@Override public int delete(Uri uri, String s, String[] a) { throw new SQLiteException(message); }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { throw new SQLiteException(message); }
	}

	private final Uri uri = Uri.parse("content://failing/x");

	private ContentResolver resolver()
	{
		// Registers the provider for the authority "failing", the one the uri above names.
		Robolectric.setupContentProvider(FailingProvider.class, "failing");
		return RuntimeEnvironment.getApplication().getContentResolver();
	}

	@Test
	public void unopenableDatabaseGivesFailureValues()
	{
		FailingProvider.message = "unable to open database file";
		ContentResolver resolver = resolver();
		assertEquals(-1, SafeContentResolver.update(resolver, uri, new ContentValues(), null));
		assertEquals(-1, SafeContentResolver.delete(resolver, uri, null));
		assertNull(SafeContentResolver.query(resolver, uri, null, null));
		assertNull(SafeContentResolver.insert(resolver, uri, new ContentValues()));
	}

	@Test
	public void otherDatabaseErrorsReachTheCaller()
	{
		FailingProvider.message = "disk I/O error";
		ContentResolver resolver = resolver();
		// Only the delete is checked; a "disk I/O error" is thrown on rather than turned into -1.
		assertThrows(SQLiteException.class, () -> SafeContentResolver.delete(resolver, uri, null));
	}

	@Test
	public void generatedResourcesLoad()
	{
		assertEquals("Tablet Talk", RuntimeEnvironment.getApplication().getString(R.string.app_name));
		// the pager's id is written as a number in the code's fragment tags
		assertEquals(2131755022, R.id.pager);
		// The number also maps back to the entry name "pager", so tags written with it still match
		// the pager.
		assertEquals("pager", RuntimeEnvironment.getApplication().getResources().getResourceEntryName(2131755022));
	}
}
