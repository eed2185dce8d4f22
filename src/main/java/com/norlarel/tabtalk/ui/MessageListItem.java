/*
 * Renders one message as a list row: avatar, body text with smileys and bold search matches,
 * timestamp, an optional media thumbnail, delivery and details icons, and a border drawn around
 * the message block. onFinishInflate finds the child views, and each constructor fills static
 * fields that every row shares (default avatar, border colour, indicator ids) when they are not
 * loaded yet. bind fills the views for one MessageItem and inflates the media stub only when an
 * item first needs it. unbind drops the item and its listeners. dispatchDraw draws the children
 * and then strokes a one-pixel outline that leaves a gap beside the avatar.
 */
package com.norlarel.tabtalk.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlarel.tabtalk.R;
import com.norlarel.tabtalk.util.AttachmentUtil;
import com.norlarel.tabtalk.util.Preferences;
import com.norlarel.tabtalk.util.Recipient;
import com.norlarel.tabtalk.util.SmileyParser;
import com.norlarel.tabtalk.ui.theme.ThemeManager;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class provides view of a message in the messages list.
 */
public class MessageListItem extends LinearLayout implements
		View.OnClickListener {

	private TextView mBodyTextView;
	private TextView mDateView;
	/**
	 * Outlined by dispatchDraw and given the inbox background by setItemBackground; set in
	 * onFinishInflate.
	 */
	public View mMessageBlock;
	private QuickContactDivot mAvatar;
	private ImageView mDeliveredIndicator;
	private ImageView mDetailsIndicator;
	private ImageButton mSlideShowButton;
	private Handler mHandler;
	/**
	 * The item from the latest bind; scaleMmsView reads its part kind, and unbind clears it.
	 */
	private MessageItem mSmsMessage;
	
	/**
	 * Both stay null until scaleMmsView inflates the stub, so bind can hide the media view only
	 * after it exists.
	 */
	private View mMmsView;
	private ImageView mImageView;
	
	/**
	 * Shared by every row: filled by the first constructor that runs with avatars on, and cleared
	 * by resetAvatarCache or by a constructor that runs with avatars off.
	 */
	private static Drawable sDefaultContactImage;
    private static boolean sShowAvatar;
    
    private static int sDeliveredIndRes = R.drawable.ic_sms_mms_delivered;
    private static int sFailedIndRes = R.drawable.ic_list_alert_sms_failed_;

	
	/** 
	 * Path of the border drawn around the message block.
	 */
	private Path mClipPath = new Path();
	
	
	 /**
     * If true, the bottom edge of the border is drawn one pixel higher.
     */
    private boolean mBorderFrameInset;
    
    
    /**
     * A value of -1 turns the border off, and dispatchDraw then draws only the children.
     */
    private static int sBorderFrameColor;

	protected Context mContext;
	
	/**
	 * Inflates the mms view on first use and shows the given thumbnail.
	 * @param bitmap the thumbnail, or null for the default one
	 */
	private void scaleMmsView(Bitmap bitmap){
		// Setting a ViewStub visible inflates it, so the lookups below must come after that step.
		// The stub can be inflated only once and its id no longer resolves afterwards, so the null
		// check limits this block to the first call.
		if (mMmsView == null) {

			
			findViewById(R.id.mms_layout_view_stub).setVisibility(VISIBLE);
			
			mMmsView = findViewById(R.id.mms_view);
            mImageView = (ImageView) findViewById(R.id.image_view);
            mSlideShowButton = (ImageButton) findViewById(R.id.play_slideshow_button);
            final boolean themed = ThemeManager.active;
		}
        try {
			if (bitmap == null) {
				// Display the 'No Thumbnail' bitmap
				int resource;
				// 3 = video
				if (mSmsMessage.partKind == 3){
					resource = R.drawable.ic_missing_thumbnail_video;
				}else{
					resource = R.drawable.ic_missing_thumbnail_picture;
				}
				// Decoding can throw OutOfMemoryError; the catch below then leaves the image view
				// as it was.
				bitmap = BitmapFactory.decodeResource(getResources(), resource);
			}
        	mImageView.setImageBitmap(bitmap);
        	mImageView.setVisibility(VISIBLE);
    	} catch (final OutOfMemoryError e) {e.printStackTrace();}
		
	}
	
	public MessageListItem(Context context) {
		super(context);
		mContext = context;
		
		// Runs for every row, but reloads attributes only while the shared cache is empty.
		loadStyleAttributes();
	}

	public MessageListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		
		loadStyleAttributes();
	}

	/**
	 * Clears the shared avatar so the next row that is constructed reloads all style attributes.
	 * sShowAvatar stays true only until that constructor reads the avatar preference again.
	 */
	public static void resetAvatarCache() {
		sDefaultContactImage = null;
        sShowAvatar = true;
	}
	
	/**
	 * Attributes are read only when avatars are on and the cache is empty. With avatars off, the
	 * border colour and indicator ids keep their last loaded values: 0 for the colour and the
	 * built-in indicators if never loaded.
	 */
	private void loadStyleAttributes(){
        
        final SharedPreferences prefs = Preferences.getPreferences(mContext);
        sShowAvatar = prefs.getBoolean("avatar", true);
        
        if (!sShowAvatar) {
            sDefaultContactImage = null;
        }
        
        else if (sDefaultContactImage == null) {
            TypedArray a;
            
            if (!ThemeManager.active) {
	            // The order of this array sets the indices read below (0 avatar, 1 border, 2
	            // delivered, 3 error), and the themed array is read with the same indices.
	            a = mContext.getTheme().obtainStyledAttributes(new int[] {
	                    R.attr.avatar,              //	0
	                    R.attr.msgListItemBorder,   //	1
	                    R.attr.msgIndDelivered,
	                    R.attr.msgIndError
	            });
            } else {
                a = ThemeManager.instance.getMessageListAttributes();
            }
            
            
            sDefaultContactImage = a.getDrawable(0);
            
            // A missing border attribute gives -1, which turns the border off in dispatchDraw.
            sBorderFrameColor = a.getColor(1, -1);
            
            sDeliveredIndRes = a.getResourceId(2, R.drawable.ic_sms_mms_delivered);
            sFailedIndRes = a.getResourceId(3, R.drawable.ic_list_alert_sms_failed_);
            a.recycle();
        }
		
	}
	
	
	/**
	 * Needs onFinishInflate to have run because it uses mMessageBlock. If the theme has no
	 * drawable, the row falls back to transparent and the block to the light list background. Top
	 * and bottom padding are set to 0.
	 */
	public final void setItemBackground(final int resId, final int resIdInbox, final int left, final int right) {
		final Drawable backgroundDrawble = ThemeManager.instance.getDrawable(resId, android.R.color.transparent);
		final Drawable inboxBackgroundDrawble = ThemeManager.instance.getDrawable(resIdInbox, R.drawable.listitem_background_light);
		
		findViewById(R.id.msg_list_item_outer).setBackgroundDrawable(backgroundDrawble);
		setPadding(left, 0, right, 0);
		
		mMessageBlock.setBackgroundDrawable(inboxBackgroundDrawble);
	}
	
	public final void setHandler(final Handler handler) {
		mHandler = handler;
	}

	/**
	 * Clickability is reset first, so only media kinds 3 and 4 make the row clickable again during
	 * this bind.
	 */
	public final void bind(final MessageItem msgItem, final boolean borderFrameInset, final boolean animate, final boolean showName) {
		mSmsMessage = msgItem;
		mBorderFrameInset = borderFrameInset;
		setLongClickable(false);
		setClickable(false);
		mBodyTextView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		
		// Every box value except 2 and 5 puts the row on the right side: box 1 goes right, box 5
		// goes left. Right-side rows use the user's own avatar and never show a sender name.
		final boolean rightSide = msgItem.box != 2
				&& msgItem.box != 5;

		// Get contact quick avatar
		if (mAvatar != null) {
			Drawable avatarDrawable = null;
			final String addr = rightSide ? null : msgItem.address;
			// The self avatar needs ContactsContract.Profile, which exists from API 14, so
			// right-side rows load it only there; left-side rows need a non-empty address to look
			// up.
			final boolean loadAvatar = (rightSide
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                    || !TextUtils.isEmpty(addr);
            if (sShowAvatar && loadAvatar) {
                final Recipient recipient;
                if (rightSide) {
                    recipient = Recipient.getSelf();
                } else {
                    recipient = Recipient.get(addr, false);
                }
                avatarDrawable = recipient.getAvatar(mContext, sDefaultContactImage);
                if (rightSide) {
                    
                    // Right-side rows point the contact badge at the user's profile; other rows
                    // use the contact URI, or the phone number if there is no URI.
                    mAvatar.assignContactUri(ContactsContract.Profile.CONTENT_URI);
                } else if (recipient.hasUri()) {
                    mAvatar.assignContactUri(recipient.getUri());
                } else {
                    mAvatar.assignContactFromPhone(recipient.getNumber(), true);
                }
                
            } else {
                avatarDrawable = sDefaultContactImage;
            }
			mAvatar.setImageDrawable(avatarDrawable);
            mAvatar.setVisibility(sShowAvatar ? VISIBLE : GONE);
		}

		final boolean isPending = msgItem.isPendingOutbound();
		
		// locked holds the pending state seen on the previous bind; when the two differ, the flag
		// is updated and the stored text is dropped. Example: an item bound while sending (locked
		// true) and bound again once sent (pending false) has its text rebuilt.
		if (isPending != msgItem.locked) {
			msgItem.locked = isPending;
			
			// Force the body text to be rebuilt
			msgItem.snippet = null;
		}

		CharSequence buf = msgItem.snippet;
		
		if (buf == null) {

			final String sender = msgItem.sender;
			final String body = msgItem.body;
			final Pattern highlight = msgItem.pattern;
			final String subject = msgItem.subject;

			SpannableStringBuilder buf2 = new SpannableStringBuilder();

			boolean hasSubject = !TextUtils.isEmpty(subject);
	    	SmileyParser parser = SmileyParser.getInstance();
	        // The parser is created on first need, using the application context.
	        if (parser == null) {
	        	SmileyParser.init(mContext.getApplicationContext());
	            parser = SmileyParser.getInstance();
	        }

	        if (hasSubject) {
	        	
	        	final SpannableStringBuilder subj = parser.addSmileys(subject);
	            // The subject, with smileys, replaces "%s" in inline_subject. The " - " separator
	            // is added only when both subject and body are present, so a body on its own is
	            // appended without it.
	            buf2.append(TextUtils.replace(mContext.getResources().getString(R.string.inline_subject),
	                    new String[] { "%s" }, new CharSequence[] { subj }));
	        }
			
			if (!TextUtils.isEmpty(body)) {
				if (hasSubject) {
					
					buf2.append(" - ");
				}
				buf2.append(parser.addSmileys(body));
			}
			
			
			
			if (highlight != null) {
				// Matching runs on the builder's plain text, so each match's start and end index
				// straight into buf2; every match becomes a bold span.
				Matcher m = highlight.matcher(buf2.toString());
				while (m.find()) {
					buf2.setSpan(new StyleSpan(Typeface.BOLD), m.start(), m
							.end(), 0);
				}
			}
			
			

			// The rebuilt text is used for this bind only; it is not written back to
			// msgItem.snippet here.
			buf = buf2;
		}
		
		mBodyTextView.setText(buf);
		
        
		String timestamp;
		// A pending outbound item shows the sending string instead of its date.
		if (mSmsMessage.isPendingOutbound()) {
			timestamp = mContext.getResources().getString(R.string.sending_message);
		} else {
			timestamp = mSmsMessage.dateText;
		}
		
        // Prefix the timestamp with the sender when requested
        if (showName && !rightSide && !TextUtils.isEmpty(mSmsMessage.sender)) {
            // Only left-side rows with a known sender get the name, joined to the time through
            // message_timestamp_format.
            timestamp =
                    mContext.getString(R.string.message_timestamp_format, mSmsMessage.sender, timestamp);
        }
        mDateView.setText(timestamp);
		
		

		// Kinds above 1 show media: kind 2 uses a scaled image thumbnail, 3 a video thumbnail and
		// 4 a fixed drawable. Any other kind, or a null media path, gets the missing-thumbnail
		// image.
		if (msgItem.partKind > 1) {
			if (msgItem.mediaPath == null){
				scaleMmsView((Bitmap) null);
			} else if (msgItem.partKind == 2){
				scaleMmsView(AttachmentUtil.getImageThumbnail(mContext, msgItem.mediaPath, getResources().getDimension(R.dimen.mms_thumb)));
			} else if (msgItem.partKind == 3){
				getResources().getDimension(R.dimen.mms_thumb);
				scaleMmsView(AttachmentUtil.getVideoThumbnail(mContext, msgItem.mediaPath));
			} else if (msgItem.partKind == 4){
				try {
					scaleMmsView(BitmapFactory.decodeResource(getResources(), R.drawable.attachment_selector));
				} catch (final OutOfMemoryError e) {e.printStackTrace();}
			} else {
				scaleMmsView((Bitmap) null);
			}
			

            // scaleMmsView ran in every branch above, so mMmsView is set here.
            mMmsView.setVisibility(VISIBLE);
            
            
            switch (msgItem.partKind) {
            case 3:
            case 4:
            	// The tag carries the item to onClick, which opens the attachment for these two
            	// kinds.
            	mSlideShowButton.setTag(msgItem);
            	mSlideShowButton.setOnClickListener(this);
            	mSlideShowButton.setVisibility(VISIBLE);
                setLongClickable(true);
                setOnClickListener(new ContentClickListener(this));

                break;
            default:
            	mSlideShowButton.setVisibility(GONE);
        	}

            
            
            switch (msgItem.partKind) {
                case 2:
                case 3:
                    // Kinds 2 and 3 get tap and long-press handlers on the thumbnail. Other kinds
                    // clear the tap handler, so one set by an earlier bind of this row no longer
                    // fires.
                    final View.OnClickListener maximumizeListener = new ContactOpenListener(this, msgItem);
                    mImageView.setOnClickListener(maximumizeListener);
					mImageView.setOnLongClickListener(new ContextMenuLongClickListener(this));
                break;
                default:
                    mImageView.setOnClickListener(null);
            }
		} else if (mMmsView != null) {
			// A row that showed media on an earlier bind hides it here; if the stub was never
			// inflated, there is nothing to hide.
			mMmsView.setVisibility(GONE);
		}
		
		
        // Checked before the delivered case. With a theme active, the themed drawable is used,
        // falling back to the built-in icon.
        if ((msgItem.isOutbox() || msgItem.deliveryStatus == DeliveryStatus.FAILED)) {
            
            if (ThemeManager.active) {
                final Drawable d = ThemeManager.instance.getDrawable(sFailedIndRes, R.drawable.ic_list_alert_sms_failed_);
                mDeliveredIndicator.setImageDrawable(d);
            } else {
                mDeliveredIndicator.setImageResource(sFailedIndRes);
            }
            mDeliveredIndicator.setVisibility(VISIBLE);
		} else if(msgItem.type.equals("sms") &&
            (msgItem.deliveryStatus == DeliveryStatus.RECEIVED)){
		    if (ThemeManager.active) {
                final Drawable d = ThemeManager.instance.getDrawable(sDeliveredIndRes, R.drawable.ic_sms_mms_delivered);
                mDeliveredIndicator.setImageDrawable(d);
            } else {
                mDeliveredIndicator.setImageResource(sDeliveredIndRes);
            }
			mDeliveredIndicator.setVisibility(VISIBLE);
		} else {
			mDeliveredIndicator.setVisibility(GONE);
		}
		
		// The details icon shows for info status, for read items, and for MMS marked received.
		if (msgItem.deliveryStatus == DeliveryStatus.INFO || (msgItem.read || (msgItem.type.equals("mms") && msgItem.deliveryStatus == DeliveryStatus.RECEIVED))) {
			mDetailsIndicator.setImageResource(R.drawable.ic_sms_mms_details_);
			mDetailsIndicator.setVisibility(VISIBLE);
		} else {
			mDetailsIndicator.setVisibility(GONE);
		}
        requestLayout();
        
        if (animate) {
			Animation anim;
			// Right-side rows slide in from the left and the others from the right, always over
			// 500 ms whatever the animation file sets.
			if (rightSide) {
				anim = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_left);	
			}
			else
				anim = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_right);
			anim.setDuration(500);
			startAnimation(anim);
        }

	}
	
	/**
	 * Drops the bound item along with the listener and tag that refer to it.
	 */
	public final void unbind() {
		mSmsMessage = null;
		if(mImageView != null){
			mImageView.setOnClickListener(null);
		}
		if(mSlideShowButton != null){
			mSlideShowButton.setTag(null);
		}
		
	}
	
	public final void openLinks() {
		final URLSpan[] links = mBodyTextView.getUrls();
		// With no links nothing happens, one link opens directly, and several open a chooser
		// dialog that lists the extracted URLs.
		if (links.length == 0) return;
		
		if (links.length == 1) {
			final Uri uri = Uri.parse(links[0].getURL());
			final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			// The extra gives this package name as the browser application id, and the flag clears
			// the opened activity when this task is reset.
			intent.putExtra("com.android.browser.application_id", mContext.getPackageName());
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			mContext.startActivity(intent);
			
		} else {
			final ArrayList<String> urls = AttachmentUtil.extractUris(links);
			final AppChooserAdapter adapter = new AppChooserAdapter(this, mContext, urls);
			final AlertDialog.Builder b = new AlertDialog.Builder(mContext);
			final UrlOpenClickListener listener = new UrlOpenClickListener(this, urls);

			b.setTitle(R.string.select_link_title);
			b.setCancelable(true);
			b.setAdapter(adapter, listener);
			b.setNegativeButton(android.R.string.cancel, new DismissClickListener(this));
			b.show();
		}  
	}


	@Override
	public void dispatchDraw(final Canvas canvas) {
		final View frame = mMessageBlock;
		// The border is skipped when the colour is -1 or a needed view is missing, but the
		// children are still drawn.
		if (sBorderFrameColor == -1 || mMessageBlock == null || mAvatar == null) {
            super.dispatchDraw(canvas);
            return;
        }
		
		 final float x0;
         final float y0;
         final float x1;
         final float y1;
         // getX and getY exist from API 11 and give the block's position in this row, to which the
         // left padding is added; older versions use the block's local visible rectangle instead.
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
             x0 = frame.getX() + getPaddingLeft();
             y0 = frame.getY();
             x1 = frame.getX() + getPaddingLeft() + frame.getWidth();
             y1 = frame.getY() + frame.getHeight();
         } else {
             final Rect rect = new Rect();
             frame.getLocalVisibleRect(rect);
             x0 = rect.left;
             y0 = rect.top;
             x1 = rect.right;
             y1 = rect.bottom;
         }
         final Path path = mClipPath;
         path.reset();
         // Children are drawn first so the border is stroked over them.
         super.dispatchDraw(canvas);
         path.reset();

         final int strokeWidth = 1;
         // The right edge moves in by the 1-pixel stroke, and the bottom edge does too when
         // mBorderFrameInset is set.
         final float rightx =  x1 - strokeWidth;
         final float bottomy = mBorderFrameInset ? y1 - strokeWidth : y1;
         // Outline the message block, leaving a gap where the avatar divot sits
         if (mAvatar.getPosition() == 4) {
             path.moveTo(x0, y0 + mAvatar.getGapStart());
             path.lineTo(x0, y0);
             path.lineTo(rightx, y0);
             path.lineTo(rightx, bottomy);
             path.lineTo(x0, bottomy);
             path.lineTo(x0, y0 + mAvatar.getGapEnd());
         } else if (mAvatar.getPosition() == 1) {
             path.moveTo(rightx, y0 + mAvatar.getGapStart());
             path.lineTo(rightx, y0);
             path.lineTo(x0, y0);
             path.lineTo(x0, bottomy);
             path.lineTo(rightx, bottomy);
             path.lineTo(rightx, y0 + mAvatar.getGapEnd());
         }

         final Paint paint = mBorderPaint;
         paint.setColor(sBorderFrameColor);
         paint.setStrokeWidth(strokeWidth);
         paint.setStyle(Paint.Style.STROKE);
         canvas.drawPath(path, paint);
	}
	/**
	 * One Paint is reused for every draw, so none is allocated per frame.
	 */
	private final Paint mBorderPaint = new Paint();

	@Override
	public void onClick(final View v) {
		// Only the slideshow button registers this listener, and bind sets that button's tag to
		// the item.
		final MessageItem msg = (MessageItem)v.getTag();
		switch (msg.partKind) {
        case 3:
        case 4:
        	AttachmentUtil.openAttachment(mContext, msg.mediaPath, msg.mimeType);
            break;
        default:
        }
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		mBodyTextView = (TextView) findViewById(R.id.text_view);
		mDateView = (TextView) findViewById(R.id.date_view);
		mDeliveredIndicator = (ImageView) findViewById(R.id.delivered_indicator);
		mDetailsIndicator = (ImageView) findViewById(R.id.details_indicator);
		
		// May be absent from the layout; bind and dispatchDraw check it for null.
		mAvatar = (QuickContactDivot) findViewById(R.id.avatar);
		
		
		mMessageBlock = findViewById(R.id.message_block);
	}

	

}
