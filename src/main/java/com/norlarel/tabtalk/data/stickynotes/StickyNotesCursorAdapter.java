/*
 * Serves as both the list adapter and the loader callbacks: onCreateLoader queries the sticky
 * notes provider, onLoadFinished swaps the result in and reports its count, and onLoaderReset
 * drops the cursor. The adapter starts with no cursor, so the list stays empty until the first
 * load finishes.
 */
package com.norlarel.tabtalk.data.stickynotes;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.SimpleCursorAdapter;

/**
 * The notes of one thread ("threadId" of the loader's arguments), checkable in the drawer's list,
 * and loaded again whenever the loader restarts.
 */
public final class StickyNotesCursorAdapter extends SimpleCursorAdapter implements LoaderManager.LoaderCallbacks<Cursor>
{
	private final Context context;
	private CountListener countListener;

	public StickyNotesCursorAdapter(Context context, String[] from, int[] to)
	{
		super(context, android.R.layout.simple_list_item_multiple_choice, null, from, to, 0);
		this.context = context;
	}

	public void setCountListener(CountListener listener)
	{
		countListener = listener;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args)
	{
		// With no bundle, thread is null and every note is loaded; a bundle without threadId gives
		// getLong's 0, so only notes whose threadId is "0" match.
		String thread = args == null ? null : String.valueOf(args.getLong("threadId"));
		return new CursorLoader(context, StickyNotesContentProvider.CONTENT_URI, null,
				thread == null ? null : "threadId=?", thread == null ? null : new String[] { thread }, "_id");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
	{
		// swapCursor keeps the old cursor open instead of closing it, which leaves closing to the
		// loader that owns it.
		swapCursor(cursor);
		if (countListener != null) {
			countListener.onCountChanged(cursor == null ? 0 : cursor.getCount());
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader)
	{
		// Drops the cursor before the loader releases it, so the list no longer reads from it.
		swapCursor(null);
	}
}
