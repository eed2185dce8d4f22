/*
 * Turns a click on any view into a message carrying the code given at construction, sent to the
 * editor's handler, which decides what happens.
 */
package com.norlarel.tabtalk.ui;

import android.os.Message;
import android.view.View;

final class AttachmentClickListener implements View.OnClickListener {
		final AttachmentEditor editor;
		private int what;

		public AttachmentClickListener(final AttachmentEditor editor, final int what) {
			this.editor = editor;
			this.what = what;
		}

		@Override
		public final void onClick(View v) {
			Message.obtain(this.editor.handler, this.what).sendToTarget();
		}
	}
