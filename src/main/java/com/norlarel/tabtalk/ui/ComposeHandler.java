/*
 * Main-thread message handler for FragmentCompose that dispatches on msg.what. Code 0 refreshes
 * the send label, and 3, 7, 8 and 9 show an attachment error. Codes 4 to 6 open the attach menu,
 * 10 clears the attachment, and any other code is ignored.
 */
package com.norlarel.tabtalk.ui;

import android.os.Handler;
import android.os.Message;

import com.norlarel.tabtalk.util.AttachmentUtil;

final class ComposeHandler extends Handler {
   final FragmentCompose fragment;

   ComposeHandler(FragmentCompose compose) {
      this.fragment = compose;
   }

   public final void handleMessage(Message msg) {
      switch(msg.what) {
      case 0:
         this.fragment.sendController.updateSendLabel();
         break;
      case 1:
      case 2:
      default:
         break;
      case 3:
      case 7:
      case 8:
      case 9:
         // Needs a current attachment, because its type and size feed the error message.
         AttachmentUtil.showError(fragment.getActivity(), fragment.attachmentEditor.attachment.getType(), fragment.attachmentEditor.attachment.getSize());
         break;
      case 4:
      case 5:
      case 6:
         this.fragment.showAttachMenu();
         break;
      case 10:
         this.fragment.attachmentEditor.setAttachment(null, null);
      }

   }
}
