/*
 * Holds the views of one compose row: avatar badge, name and number texts, and an action button.
 */
package com.norlarel.tabtalk.ui;

import android.view.View;
import android.widget.ImageButton;
import android.widget.QuickContactBadge;
import android.widget.TextView;

final class ComposeRowViews {
   public View rootView;
   public QuickContactBadge avatarBadge;
   public TextView nameText;
   public TextView numberText;
   public ImageButton actionButton;
}
