/*
 * Holds an inbox row's child views, filled once in InboxAdapter.newView and read on every bind.
 */
package com.norlarel.tabtalk.ui;

import android.view.View;
import android.widget.QuickContactBadge;

final class InboxViewHolder {
	public View itemView;
	public QuickContactBadge thumb;
	public TtTextView nameView;
	public TtTextView dateView;
	public TtTextView counterView;
	public TtTextView textView;
}
