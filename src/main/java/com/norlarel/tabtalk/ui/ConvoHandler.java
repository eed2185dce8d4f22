/*
 * Main-thread message handler for FragmentConvo, using the same codes as ComposeHandler. Code 0
 * updates the send label through inputHelper, 3, 7, 8 and 9 show an attachment error, 4 to 6 open
 * the attach dialog, 10 clears the attachment, and all others are ignored.
 */
package com.norlarel.tabtalk.ui;

import android.os.Handler;
import android.os.Message;

import com.norlarel.tabtalk.util.AttachmentUtil;

final class ConvoHandler extends Handler {
   final FragmentConvo convo;

   ConvoHandler(FragmentConvo convo) {
      this.convo = convo;
   }

   public final void handleMessage(Message msg) {
      switch(msg.what) {
      case 0:
          this.convo.inputHelper.updateSendLabel();
         break;
      case 1:
      case 2:
      default:
         break;
      case 3:
      case 7:
      case 8:
      case 9:
         // Requires a current attachment, whose type and size go into the error.
         AttachmentUtil.showError(convo.getActivity(), convo.attachmentEditor.attachment.getType(), convo.attachmentEditor.attachment.getSize());
         break;
      case 4:
      case 5:
      case 6:
          convo.showAttachDialog();
         break;
      case 10:
          convo.attachmentEditor.setAttachment(null, null);
      }

   }
}
