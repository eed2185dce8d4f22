/*
 * A ListView that takes divider, divider height, left and right padding, background and cache
 * color hint from a list style, when ThemeManager is active and "tStyle" names that style. Top and
 * bottom padding keep their inflated values.
 */
package com.norlarel.tabtalk.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ListView;

import com.norlarel.tabtalk.Styleables;
import com.norlarel.tabtalk.ui.theme.ThemeManager;
import com.norlarel.tabtalk.util.IntentFactory;

public class TtListView extends ListView {
	
	public TtListView(Context context) {
		super(context);
		applyStyleAttributes(null);
	}
	
	public TtListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyStyleAttributes(attrs);
	}
	
	public TtListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyStyleAttributes(attrs);
	}
	
	private void applyStyleAttributes(AttributeSet attrs) {
		if (attrs != null && ThemeManager.active) {
			String styleName = attrs.getAttributeValue(null, "tStyle");
			if (styleName != null) {
				TypedArray a = ThemeManager.instance.getStyledAttributes(styleName, Styleables.LIST_VIEW_STYLE);
				if (a != null) {
					// Starts from the current padding so a side the style omits keeps its value;
					// padding of 8 and 8 with a style left of 16 ends as 16 left and 8 right.
					int paddingLeft = getPaddingLeft(), paddingRight = getPaddingRight();
					final int indexCount = a.getIndexCount();
					for (int i = 0; i < indexCount; i++) {
						final int index = a.getIndex(i);
						switch (index) {
							case 4: setDivider(a.getDrawable(index)); break;
							// Divider height falls back to 0 pixels if the entry cannot be read.
							case 5: setDividerHeight(a.getDimensionPixelSize(index, 0)); break;
							case 1: paddingLeft = a.getDimensionPixelSize(index, 0); break;
							case 2: paddingRight = a.getDimensionPixelSize(index, 0); break;
							case 0: IntentFactory.setBackgroundDrawable(this, a.getDrawable(index)); break;
							case 3: setCacheColorHint(a.getColor(index, Color.BLACK)); break;
						}
					}
					a.recycle();
					
					// A single setPadding call after the loop applies both sides together.
					setPadding(paddingLeft, getPaddingTop(), paddingRight, getPaddingBottom());
				}
			}
		}
	}
	
}
