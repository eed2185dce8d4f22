/*
 * Shows URL strings as select-dialog rows, each with the icon of the activity that would view it,
 * and tel: links as formatted numbers. getView builds the row through the superclass, then
 * decorates its TextView using the owning MessageListItem's context.
 */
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

final class AppChooserAdapter extends ArrayAdapter {
    final MessageListItem item;

    AppChooserAdapter(MessageListItem item, Context context, List list) {
        super(context, android.R.layout.select_dialog_item, list);
        this.item = item;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        try {
            String url = (String) getItem(position);
            TextView textview = (TextView)view;
            // Throws NameNotFoundException when no activity matches, so the catch returns the row
            // with the superclass text and no icon.
            Drawable drawable = item.mContext.getPackageManager().getActivityIcon(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            if (drawable != null) {
                // Both sides use the intrinsic height, so the icon is square; setCompoundDrawables
                // draws nothing without bounds.
                drawable.setBounds(0, 0, drawable.getIntrinsicHeight(), drawable.getIntrinsicHeight());
                textview.setCompoundDrawablePadding(10);
                textview.setCompoundDrawables(drawable, null, null, null);
            }
            String label;
            // "tel:5551234" loses its four-character scheme and "5551234" is formatted.
            if (url.startsWith("tel:")) {
                label = PhoneNumberUtils.formatNumber(url.substring(4));
            }
            else {
                label = url;
            }
            textview.setText(label);
            return view;
        }
        catch (PackageManager.NameNotFoundException ignored) {
            return view;
        }
    }
}
