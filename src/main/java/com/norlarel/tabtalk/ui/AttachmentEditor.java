package com.norlarel.tabtalk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norlarel.tabtalk.R;
import com.norlarel.tabtalk.data.MediaSource;
import com.norlarel.tabtalk.data.model.Attachment;

/**
 * <p>
 * Shows an image attachment of a message with buttons to view, replace or remove it.
 * </p>
 */
public class AttachmentEditor extends LinearLayout {

	private final Context context;

	// Lazily inflated view that shows the image attachment.
	private View attachmentView;

	// Handler notified whenever the attachment changes.
	Handler handler;

	public Attachment attachment;
	public MediaSource slide;

	public AttachmentEditor(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public final void setHandler(final Handler handler) {
		this.handler = handler;
	}

	public final boolean hasAttachment() {
		return this.attachment != null;
	}

	/**
	 * Updates the shown attachment and notifies the handler.
	 * @param slide the slide, or null to remove the attachment
	 * @param attachment the attachment whose image is shown
	 * @return whether a slide is set
	 */
	public final boolean setAttachment(final MediaSource slide, final Attachment attachment) {
		final boolean retval = updateAttachment(slide, attachment);
		// setHandler must be called first. The handler is notified on every call, including
		// removal.
		this.handler.obtainMessage(0).sendToTarget();

		return retval;
	}

	// Shows the attachment view for the given slide, or clears and hides it when there is none.
	private boolean updateAttachment(final MediaSource slide, final Attachment attachment) {

		boolean hasSlide;

		if (slide == null) {

			this.attachment = null;
			this.slide = null;
			hasSlide = false;

			// Clearing the bitmap before hiding drops the view's reference to the old image.
			if (this.attachmentView != null) {
				final ImageView imageView = (ImageView) this.attachmentView.findViewById(R.id.image_content);
				if (imageView != null) {
					imageView.setImageBitmap(null);
				}
			}

			if (this.attachmentView != null) {
				this.attachmentView.setVisibility(GONE);
			}

		} else {

			hasSlide = true;

			// The stub is inflated only once; later calls reuse this view and its button
			// listeners.
			if (this.attachmentView == null) {

				// the first time through we have to inflate the view
				LinearLayout attachmentView = (LinearLayout) findViewById(R.id.image_attachment_view);
				// The layout is looked up first because a ViewStub can only be inflated once;
				// afterwards the stub is gone from the layout.
				if (attachmentView == null) {
					final ViewStub stub = (ViewStub) findViewById(R.id.image_attachment_view_stub);

					attachmentView = (LinearLayout) stub.inflate();
				}

				attachmentView.setVisibility(VISIBLE);

				// View the image
				final Button viewImageButton = (Button) attachmentView.findViewById(R.id.view_image_button);

				// Replace or change (editing) the image
				final Button replaceImageButton = (Button) attachmentView.findViewById(R.id.replace_image_button);

				// Remove the image from the reference
				final Button removeImageButton = (Button) attachmentView.findViewById(R.id.remove_image_button);

				viewImageButton.setOnClickListener(new AttachmentClickListener(this, 9));
				replaceImageButton.setOnClickListener(new AttachmentClickListener(this, 4));
				removeImageButton.setOnClickListener(new AttachmentClickListener(this, 10));

				this.attachmentView = attachmentView;
			} else {
				this.attachmentView.setVisibility(VISIBLE);
			}

			// Fields are updated before decoding, so hasAttachment() is true even when decoding
			// fails.
			this.slide = slide;
			this.attachment = attachment;

			try {
				// attachment must not be null whenever slide is not null.
				Bitmap bitmap = BitmapFactory.decodeByteArray(attachment.getData(), 0, attachment
						.getData().length);

				// decodeByteArray returns null for data it cannot decode.
				if (bitmap == null) {

					// show a placeholder when the data can't be decoded
					bitmap = BitmapFactory.decodeResource(getResources(), R.drawable
							.ic_missing_thumbnail_picture);
				}

				((ImageView) this.attachmentView.findViewById(R.id.image_content)).setImageBitmap(
						bitmap);

			} catch (final OutOfMemoryError e) {

			}
		}

		return hasSlide;
	}

}
