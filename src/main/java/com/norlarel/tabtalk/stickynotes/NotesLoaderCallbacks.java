/*
 * Loader callbacks used when loader 0 is first initialized: each request creates a plain Loader
 * bound to the activity, and finished or reset loads are ignored; the panel later restarts loader
 * 0 with its list adapter as callbacks.
 */
package com.norlarel.tabtalk.stickynotes;

import android.app.Activity;
import android.content.Loader;
import android.os.Bundle;

/* package */ final class NotesLoaderCallbacks
        implements android.app.LoaderManager.LoaderCallbacks {

    private final Activity activity;

    NotesLoaderCallbacks(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final Loader
    onCreateLoader(int loaderId, Bundle args) {
        return new Loader(activity);
    }

    @Override
    public final void
    onLoadFinished(Loader loader, Object cursor) {
    }

    @Override
    public final void
    onLoaderReset(Loader loader) {
    }
}
