/*
 * Fetches recent messages off the UI thread and gives the cursor to the log fragment's adapter on
 * the UI thread.
 */
package com.norlarel.tabtalk.ui;

import android.database.Cursor;
import android.os.AsyncTask;

import com.norlarel.tabtalk.util.MessageDatabase;

final class LogCursorLoadTask extends AsyncTask<Object, Void, Cursor> {
		final FragmentLog owner;

		LogCursorLoadTask(final FragmentLog owner) {
			this.owner = owner;
		}

		@Override
		protected final Cursor doInBackground(Object... params) {
			Cursor cursor = null;
			MessageDatabase database = MessageDatabase.getInstance();
			// A closed database yields null, and onPostExecute then leaves the adapter's current
			// cursor untouched.
			if (database.isOpen()) {
				cursor = database.getRecentMessages();
			}
			
			return cursor;
		}

		@Override
		protected final void onPostExecute(Cursor result) {
			if (result != null) {
				// changeCursor also closes the adapter's previous cursor.
				owner.logAdapter.changeCursor(result);
			}
		}
	}
