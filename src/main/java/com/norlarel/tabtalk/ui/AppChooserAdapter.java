package com.norlarel.tabtalk.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Each entry is a URI string shown with the icon of the activity that would VIEW it.
 */
final class AppChooserAdapter extends ArrayAdapter {
    final MessageListItem item;

    AppChooserAdapter(MessageListItem messagelistitem, Context context, List list) {
        super(context, android.R.layout.select_dialog_item, list);
        item = messagelistitem;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        try {
            String s = ((String) getItem(position)).toString();
            TextView textview = (TextView)view;
            Drawable drawable = item.mContext.getPackageManager().getActivityIcon(new Intent("android.intent.action.VIEW", Uri.parse(s)));
            if (drawable != null) {
                // Both sides use the intrinsic height, so the icon is drawn square.
                drawable.setBounds(0, 0, drawable.getIntrinsicHeight(), drawable.getIntrinsicHeight());
                textview.setCompoundDrawablePadding(10);
                textview.setCompoundDrawables(drawable, null, null, null);
            }
            String s1;
            // The four-character "tel:" prefix is removed and the rest is formatted as a phone
            // number.
            if (s.startsWith("tel:")) {
                s1 = PhoneNumberUtils.formatNumber(s.substring(4));
            }
            else {
                s1 = s;
            }
            textview.setText(s1);
            return view;
        }
        catch (PackageManager.NameNotFoundException ignored) {
            return view;
        }
    }
}
