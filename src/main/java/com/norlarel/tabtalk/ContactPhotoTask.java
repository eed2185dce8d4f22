/*
 * Loads a contact's photo off the main thread and shows it in an ImageView. doInBackground reads
 * the photo stream for the first contact id into a BitmapDrawable. onPostExecute applies it only
 * if a photo was found and the view still exists.
 */
package com.norlarel.tabtalk;

import android.content.ContentUris;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

final class ContactPhotoTask
        extends AsyncTask<Long, Void, Object> {
    final CallActivity activity;
    /**
     * Held weakly so a pending task does not keep the view alive; the view may be gone by the time
     * the photo is ready.
     */
    private final WeakReference viewRef;

    public ContactPhotoTask(CallActivity act, ImageView iconView) {
        this.activity = act;
        this.viewRef = new WeakReference(iconView);
    }

    private Drawable loadPhoto(Long[] contactIds) {
        Drawable d = null;
        // Only the first id passed to execute() is used.
        long mContactId = contactIds[0].longValue();
        BitmapDrawable newPhotoDrawable = null;

        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, mContactId);
        // Asks for the high-resolution photo where one exists. The call returns null when the
        // contact has no photo.
        InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(this.activity.getContentResolver(), contactUri, true);
        Bitmap photoBitmap;
        if (input != null) {
            photoBitmap = BitmapFactory.decodeStream(input);
            newPhotoDrawable = new BitmapDrawable(this.activity.getResources(), photoBitmap);
            try {
                input.close();
            } catch (IOException ie) {
            }
            d = newPhotoDrawable;
        }
        // Null when there is no photo, which onPostExecute skips.
        return d;
    }

    @Override
    protected final Object doInBackground(Long... params) {
        Drawable result = loadPhoto((Long[]) params);
        return result;
    }

    @Override
    protected final void onPostExecute(Object result) {
        Drawable icon = (Drawable) result;
        if ((this.viewRef != null) && (icon != null)) {
            ImageView iconView = (ImageView) this.viewRef.get();
            if (iconView != null) {
                iconView.setImageDrawable(icon);
            }
        }
    }
}
