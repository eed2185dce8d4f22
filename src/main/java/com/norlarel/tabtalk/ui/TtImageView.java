/*
 * An ImageView with the same theme-manager rules as TtImageButton. A "tStyle" style sets the
 * background (index 0) and the image (index 1); otherwise "tBackground" and "tSrc" are applied
 * separately. Nothing happens when ThemeManager is inactive or there are no attributes.
 */
package com.norlarel.tabtalk.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.norlarel.tabtalk.Styleables;
import com.norlarel.tabtalk.ui.theme.ThemeManager;
import com.norlarel.tabtalk.util.IntentFactory;

public class TtImageView extends ImageView {
	
	public TtImageView(Context context) {
		super(context);
		applyAttributes(null);
	}
	
	public TtImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyAttributes(attrs);
	}
	
	public TtImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyAttributes(attrs);
	}
	
	private void applyAttributes(AttributeSet attrs) {
		if (attrs != null && ThemeManager.active) {
			String styleName = attrs.getAttributeValue(null, "tStyle");
			// When tStyle is present but the style is unknown, tBackground and tSrc are still not
			// read.
			if (styleName != null) {
				TypedArray a = ThemeManager.instance.getStyledAttributes(styleName, Styleables.IMAGE_VIEW_STYLE);
				if (a != null) {
					final int indexCount = a.getIndexCount();
					for (int i = 0; i < indexCount; i++) {
						final int index = a.getIndex(i);
						// Entries are applied in array order, and an entry the style lacks keeps
						// the inflated value.
						switch (index) {
							case 0: IntentFactory.setBackgroundDrawable(this, a.getDrawable(index)); break;
							case 1: setImageDrawable(a.getDrawable(index)); break;
						}
					}
					a.recycle();
				}
			} else {
				String backgroundKey = attrs.getAttributeValue(null, "tBackground");
				if (backgroundKey != null) {
					ThemeManager.instance.applyBackground(this, backgroundKey);
				}
				
				String src = attrs.getAttributeValue(null, "tSrc");
				if (src != null) {
					Drawable d = ThemeManager.instance.getDrawable(src);
					if (d != null) {
						setImageDrawable(d);
					}
				}
			}
		}
	}
	
}
