/*
 * Loads a contact's photo in the background, caches it in the owning ContactSearchAdapter, and
 * sets it on an ImageView if that view still shows the same contact. The id passed to execute
 * selects the photo. The id given to the constructor keys the cache and the view check, so the two
 * ids should match.
 */
package com.norlarel.tabtalk.ui;

import android.content.ContentUris;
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

final class ContactPhotoLoader extends AsyncTask<Long, Void, Object> {
   /**
    * Held weakly so that a pending load does not keep a discarded view alive.
    */
   private final WeakReference viewRef;
   final ContactSearchAdapter owner;
   private final Long contactId;


   public ContactPhotoLoader(ContactSearchAdapter adapter, ImageView imageView, Long id) {
      this.owner = adapter;
      this.viewRef = new WeakReference(imageView);
      this.contactId = id;
   }

   private Drawable loadContactPhoto(Long ... longs) {
      Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, longs[0]);
      InputStream stream = ContactsContract.Contacts.openContactPhotoInputStream(this.owner.context.getContentResolver(), contactUri);
      if(stream != null) {
         BitmapDrawable drawable = new BitmapDrawable(owner.context.getResources(), BitmapFactory.decodeStream(stream));
            try {
                stream.close();
            }catch(IOException ex) {

            }
           return drawable;
      }
      else {
         // A contact with no photo gets the adapter's defaultPhoto, which onPostExecute then
         // caches under this id as well.
         return owner.defaultPhoto;
      }
   }

   protected final Object doInBackground(Long ... params) {
      return this.loadContactPhoto((Long[])params);
   }

   protected final void onPostExecute(Object result) {
      Drawable drawable = (Drawable)result;
      if(drawable != null) {
         this.owner.photoCache.put(this.contactId, drawable);
      }

      if(this.viewRef != null && drawable != null) {
         ImageView imageView = (ImageView)this.viewRef.get();
         if(imageView != null) {
            // The view's tag must be a Long; a recycled view now tagged with another contact keeps
            // its current image.
            if(((Long)imageView.getTag()).equals(this.contactId)) {
               imageView.setImageDrawable(drawable);
            }
         }
      }
   }

}
