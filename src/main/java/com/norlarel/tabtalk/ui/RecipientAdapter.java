/*
 * Shows a RecipientList as rows with a name, a number and a contact badge. Each getView call
 * inflates a new row from layoutRes and fills it from the Recipient at that position.
 */
package com.norlarel.tabtalk.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.QuickContactBadge;
import android.widget.TextView;

import com.norlarel.tabtalk.R;
import com.norlarel.tabtalk.util.Recipient;
import com.norlarel.tabtalk.util.RecipientList;

final class RecipientAdapter extends ArrayAdapter {
	private final LayoutInflater inflater;
	private final int layoutRes;
	private final Drawable defaultAvatar;

	public RecipientAdapter(Context context, RecipientList recipientlist,
			Drawable drawable) {
		super(context, R.layout.recipient_list_item, recipientlist);
		layoutRes = R.layout.recipient_list_item;
		inflater = LayoutInflater.from(context);
		defaultAvatar = drawable;
	}

	public final View getView(int position, View view, ViewGroup parent) {
		view = inflater.inflate(layoutRes, null);
		TextView name = (TextView)view.findViewById(R.id.name);
		TextView number = (TextView)view.findViewById(R.id.number);
		Recipient item = (Recipient)getItem(position);
		String nameS = item.getName();
		String nameR = item.getNumber();
		// When name and number are equal, e.g. both "5551234", the number shows once, in the name
		// line, and the number line is cleared.
		if (!nameS.equals(nameR)) {
			name.setText(nameS);
			number.setText(nameR);
		}
		else {
			name.setText(nameR);
			number.setText(null);
		}
		QuickContactBadge avatar = (QuickContactBadge)view
				.findViewById(R.id.avatar);
		// A stored contact URI is linked directly; otherwise the badge finds the contact by
		// number, with the lookup deferred until it is clicked.
		if (item.hasUri()) {
			avatar.assignContactUri(item.getUri());
		}
		else {
			avatar.assignContactFromPhone(item.getNumber(), true);
		}
		// The recipient supplies its own avatar and is passed the adapter's default drawable.
		avatar.setImageDrawable(item.getAvatar(getContext(), defaultAvatar));
		return view;
	}
}
