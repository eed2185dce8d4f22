/*
 * Cursor adapter for call-history rows. newView inflates call_log_item once per row and caches its
 * child views in a DialerRowViews tag, and bindView fills them from the cursor's matched_number,
 * date and type columns. Name, photo and label come from a Recipient looked up by that number. The
 * row and its dial button both carry the number as their tag, which is how the shared
 * PrimaryClickListener and DialClickListener tell rows apart. The ValueListener passed in is kept
 * in a package-visible field.
 */
package com.norlarel.tabtalk;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.provider.CallLog;
import android.support.v4.widget.ResourceCursorAdapter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.QuickContactBadge;
import android.widget.TextView;

import com.norlarel.tabtalk.util.Recipient;

public final class CallLogAdapter
        extends ResourceCursorAdapter {
    private final View.OnClickListener primaryClickListener = new PrimaryClickListener(this);
    private final View.OnClickListener dialClickListener = new DialClickListener(this);
    /**
     * Fallback avatar for recipients without a photo. Field initializers run after the super
     * constructor, so mContext is already set when this line runs.
     */
    private Drawable defaultPhoto = mContext.getResources().getDrawable(R.drawable.ic_contact_picture_holo_dark);
    ValueListener listener;

    /**
     * Starts with a null cursor, so the list stays empty until a cursor is supplied.
     */
    private CallLogAdapter(Context context) {
        super(context, R.layout.call_log_item, null, 0);
    }

    public CallLogAdapter(Context context, ValueListener l) {
        this(context);
        this.listener = l;
    }

    /**
     * The prefix length is clamped to the text length, so boldPrefix("Home 555", 4) bolds "Home",
     * and a prefixLen past the end bolds the whole text.
     */
    public static CharSequence boldPrefix(CharSequence text, int prefixLen) {
        int start = 0;
        int end = Math.min(text.length(), prefixLen);
        SpannableString textValue = new SpannableString(text);
        textValue.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return textValue;
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        DialerRowViews views = new DialerRowViews();
        views.view = view.findViewById(R.id.primary_action_view);
        views.badge = (QuickContactBadge) view.findViewById(R.id.contact_thumb);
        views.primaryText = ((TextView) view.findViewById(R.id.name));
        views.secondaryText = ((TextView) view.findViewById(R.id.number));
        views.tertiaryText = ((TextView) view.findViewById(R.id.type_and_date));
        views.callButton = ((ImageButton) view.findViewById(R.id.dial_button));
        views.callButton.setOnClickListener(dialClickListener);
        views.view.setOnClickListener(primaryClickListener);
        // Keeping the holder in the tag lets bindView reuse these lookups when a row is recycled
        // instead of calling findViewById again.
        view.setTag(views);
        return view;
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        DialerRowViews views = (DialerRowViews) view.getTag();
        // Column indexes are looked up on every bind, and the cursor must supply the
        // matched_number, date and type columns.
        String matchedNumber = cursor.getString(cursor.getColumnIndex("matched_number"));
        Recipient recipient = Recipient.get(matchedNumber, false);
        String number = recipient.getNumber();
        views.badge.setImageDrawable(recipient.getAvatar(this.mContext, this.defaultPhoto));
        views.badge.assignContactFromPhone(number, true);
        views.primaryText.setText(recipient.getName());
        // The click listeners read this tag, so it has to be reset on every bind because rows are
        // recycled.
        views.callButton.setTag(number);
        views.view.setTag(number);
        CharSequence label = recipient.getLabel();
        CharSequence secondaryString;
        // With a label the line reads like "Home 5551234" with only "Home" in bold. Without a
        // label it shows the bare number.
        if (label != null) {
            secondaryString = label + " " + number;
            secondaryString = boldPrefix(secondaryString, label.length());
        } else {
            secondaryString = number;
        }
        views.secondaryText.setText(secondaryString);
        long date = cursor.getLong(cursor.getColumnIndex("date"));
        // The time is shown relative to now in abbreviated form, with minutes as the smallest
        // unit.
        CharSequence tertiaryString = DateUtils.getRelativeTimeSpanString(date, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);
        int type = cursor.getInt(cursor.getColumnIndex("type"));
        int icon;
        // Any type other than incoming or outgoing, including unexpected values, gets the
        // missed-call icon at the left of the date line.
        if (type == CallLog.Calls.INCOMING_TYPE) {
            icon = R.drawable.ic_call_incoming_holo_dark;
            views.tertiaryText.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        } else {
            if (type == CallLog.Calls.OUTGOING_TYPE) {
                icon = R.drawable.ic_call_outgoing_holo_dark;
                views.tertiaryText.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
            } else {
                icon = R.drawable.ic_call_missed_holo_dark;
                views.tertiaryText.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
            }
        }
        views.tertiaryText.setText(tertiaryString);
    }
}
