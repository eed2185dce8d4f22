/*
 * A plain View that, while the theme manager is active, reads a tBackground attribute from its XML
 * and has the theme manager apply it as the background.
 */
package com.norlarel.tabtalk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.norlarel.tabtalk.ui.theme.ThemeManager;

public class TtView extends View {

	public TtView(Context context) {
		super(context);
		// Views built in code have no attributes, so no custom background is applied.
		applyCustomBackground(null);
	}

	public TtView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyCustomBackground(attrs);
	}

	public TtView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyCustomBackground(attrs);
	}

	private void applyCustomBackground(AttributeSet attrs) {
		if (attrs != null && ThemeManager.active) {
			// A null namespace matches only an unprefixed tBackground attribute.
			String backgroundAttr = attrs.getAttributeValue(null, "tBackground");
			if (backgroundAttr != null) {
				ThemeManager.instance.applyBackground(this, backgroundAttr);
			}
		}
	}
}
