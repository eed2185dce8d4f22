/*
 * Runnable that loads the given Uri as an attachment into FragmentConvo when run; closeStream is
 * always false.
 */
package com.norlarel.tabtalk.ui;

import android.net.Uri;

final class ConvoUriRunnable implements Runnable {
   private final boolean closeStream;
   final FragmentConvo convo;
   private final Uri uri;

   ConvoUriRunnable(FragmentConvo convo, Uri uri) {
      this.convo = convo;
      this.uri = uri;
      this.closeStream = false;
   }

   public final void run() {
      FragmentConvo convo = this.convo;
      Uri uri = this.uri;
      boolean closeStream = this.closeStream;
      convo.loadAttachment(uri);
   }
}
