/*
 * Runnable that loads the given Uri as an attachment into FragmentCompose when run.
 */
package com.norlarel.tabtalk.ui;

import android.net.Uri;

final class UriLoadRunnable implements Runnable {
   final FragmentCompose fragment;
   private final Uri uri;

   UriLoadRunnable(FragmentCompose fragment, Uri uri) {
      this.fragment = fragment;
      this.uri = uri;
   }

   public final void run() {
      fragment.loadAttachment(uri);
   }
}
