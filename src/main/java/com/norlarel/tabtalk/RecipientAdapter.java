/*
 * Supplies phone-contact suggestions for a recipient field. runQueryOnBackgroundThread filters
 * contact phone rows by the typed text. bindView fills each suggestion row with name, type label
 * and number. convertToString turns a chosen row into the inserted text, with annotations for
 * name, contact id, label and number. When the typed text looks like a number spelled with keypad
 * letters, the converted digits go ahead of the contact matches as an extra pseudo-row.
 */
package com.norlarel.tabtalk;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.widget.ResourceCursorAdapter;
import android.telephony.PhoneNumberUtils;
import android.text.Annotation;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.norlarel.tabtalk.util.ListCursor;
import com.norlarel.tabtalk.util.Recipient;

import java.util.ArrayList;
import java.util.List;

public final class RecipientAdapter extends ResourceCursorAdapter {
    /**
     * Order matters because the other methods read columns by index: 1 is contact_id, 2 the phone
     * type, 3 the number, 4 the custom label and 5 the display name.
     */
    private static final String[] PROJECTION = {"_id", "contact_id", "data2", "data1", "data3", "display_name"};
    private final Context context;
    private final ContentResolver resolver;

    public RecipientAdapter(Context context) {
        super(context, R.layout.recipient_filter_item, null, false);
        this.context = context;
        this.resolver = context.getContentResolver();
    }

    /** Holds nothing but its cursor, which the caller drops first. */
    public final void release() {
    }

    @Override
    public final Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        String rawQuery = null;
        String constraintPhone = "";
        if (constraint != null) {
            rawQuery = constraint.toString();
            boolean isOnlyPhoneChars = true;
            int len = rawQuery.length();
            int i = 0;
            while (i < len) {
                char c = rawQuery.charAt(i);
                // Digits, number punctuation, * and # are accepted, and so are letters because
                // they may stand for keypad keys; any other character means the text is not
                // treated as a number.
                if ((c >= '0' && c <= '9') || c == ' ' || c == '-' || c == '(' || c == ')' || c == '.' || c == '+' || c == '#' || c == '*' || ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z'))) {
                    i++;
                } else {
                    isOnlyPhoneChars = false;
                    break;
                }
            }
            if (isOnlyPhoneChars) {
                // Example: "1-800-FLOWERS" converts to "1-800-3569377", which differs, so it
                // becomes the extra row; "555-1234" converts to itself, so no extra row is added.
                constraintPhone = PhoneNumberUtils.convertKeypadLettersToDigits(rawQuery);
                if (!constraintPhone.equals(rawQuery)) {
                    constraintPhone = constraintPhone.trim();
                } else {
                    constraintPhone = "";
                }
            }
        }
        // The contact filter gets the raw typed text, not the keypad-converted digits.
        Uri phoneUri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI, Uri.encode(rawQuery));
        // The most-contacted entries come first, then they are ordered by display name, then by
        // phone type.
        Cursor cursor = this.resolver.query(phoneUri, PROJECTION, null, null, "times_contacted DESC," + "display_name" + "," + "data2");
        if (constraintPhone.length() > 0) {
            // Extra first row that offers the keypad-converted input itself as a number
            List rows = new ArrayList();
            List row = new ArrayList();
            // Values follow PROJECTION order. Id and contact id of -1 mark a row with no contact.
            // Type CUSTOM with a no-break-space label makes bindView hide the label, and the raw
            // text serves as the display name.
            row.add(Integer.valueOf(-1));
            row.add(Long.valueOf(-1L));
            row.add(Integer.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM));
            row.add(constraintPhone);
            row.add("\u00a0");
            row.add(rawQuery);
            rows.add(row);
            ListCursor inputNumberCursor = new ListCursor(PROJECTION, rows);
            Cursor[] cursors = new Cursor[2];
            cursors[0] = inputNumberCursor;
            cursors[1] = cursor;
            // MergeCursor yields the pseudo-row first, then all contact rows.
            cursor = new MergeCursor(cursors);
        }
        return cursor;
    }

    @Override
    public final void bindView(View view, Context context, Cursor c) {
        View tv = view.findViewById(R.id.name);
        ((TextView) tv).setText(c.getString(5));
        tv = view.findViewById(R.id.label);
        int type = c.getInt(2);
        CharSequence label = ContactsContract.CommonDataKinds.Phone.getTypeLabel(this.context.getResources(), type, c.getString(4));
        // An empty label hides the label view, and so does the pseudo-row's single no-break space.
        if (label.length() == 0 || (label.length() == 1 && label.charAt(0) == '\u00a0')) {
            tv.setVisibility(View.GONE);
        } else {
            ((TextView) tv).setText(label);
            tv.setVisibility(View.VISIBLE);
        }
        tv = view.findViewById(R.id.number);
        ((TextView) tv).setText(c.getString(3));
    }

    @Override
    public final CharSequence convertToString(Cursor cursor) {
        String name;
        String id;
        String label;
        String number = cursor.getString(3);
        // A row without a number inserts nothing.
        if (number == null) {
            return "";
        }
        number = number.trim();
        String displayName = cursor.getString(5);
        int type = cursor.getInt(2);
        CharSequence label2 = ContactsContract.CommonDataKinds.Phone.getTypeLabel(this.context.getResources(), type, cursor.getString(4));
        if (displayName == null) {
            name = "";
        } else {
            // Commas are replaced because RecipientTokenizer splits entries on them; ", " is
            // replaced before lone commas, so "Doe, Jane" becomes "Doe Jane", not "Doe  Jane".
            name = displayName.replace(", ", " ").replace(",", " ");
        }
        String nameAndNumber = Recipient.formatNameAndNumber(name, number);
        SpannableString out = new SpannableString(nameAndNumber);
        int len = out.length();
        // The visible text was already built from the possibly empty name; only the name
        // annotation falls back to the number.
        if (TextUtils.isEmpty(name)) {
            name = number;
        }
        // Each annotation covers the whole inserted entry.
        out.setSpan(new Annotation("name", name), 0, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // For the keypad pseudo-row this is "-1".
        id = cursor.getString(1);
        out.setSpan(new Annotation("person_id", id), 0, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        label = label2.toString();
        out.setSpan(new Annotation("label", label), 0, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        out.setSpan(new Annotation("number", number), 0, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return out;
    }
}
