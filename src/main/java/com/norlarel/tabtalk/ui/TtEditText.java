/*
 * An EditText that takes text color, pixel size, typeface style and background from a style, when
 * ThemeManager is active and a "tStyle" attribute names that style. There is no tBackground
 * fallback, so without "tStyle" nothing changes.
 */
package com.norlarel.tabtalk.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

import com.norlarel.tabtalk.Styleables;
import com.norlarel.tabtalk.ui.theme.ThemeManager;
import com.norlarel.tabtalk.util.IntentFactory;

public class TtEditText extends EditText {
    
    public TtEditText(Context context) {
        super(context);
        applyStyleAttributes(null);
    }
    
    public TtEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyleAttributes(attrs);
    }
    
    public TtEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyStyleAttributes(attrs);
    }
    
    private void applyStyleAttributes(AttributeSet attrs) {
        if (attrs != null && ThemeManager.active) {
            String styleName = attrs.getAttributeValue(null, "tStyle");
            if (styleName != null) {
                TypedArray a = ThemeManager.instance.getStyledAttributes(styleName, Styleables.TEXT_STYLE);
                if (a != null) {
                    // getIndexCount covers only the entries the style defines, so missing ones
                    // keep their inflated values; index 3 is skipped.
                    final int indexCount = a.getIndexCount();
                    int style = Typeface.NORMAL;
                    for (int i = 0; i < indexCount; i++) {
                        final int index = a.getIndex(i);
                        switch (index) {
                            case 2: setTextColor(a.getColor(index, Color.BLACK)); break;
                            // 15 is the pixel fallback, used only if the entry cannot be read as a
                            // dimension.
                            case 0: setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimensionPixelSize(index, 15)); break;
                            case 1: style = a.getInt(index, Typeface.NORMAL); break;
                            case 4: IntentFactory.setBackgroundDrawable(this, a.getDrawable(index)); break;
                        }
                    }
                    a.recycle();
                    
                    // Set only when the style array was found. The family is always sans-serif, so
                    // a style value of Typeface.BOLD gives bold sans-serif.
                    setTypeface(Typeface.SANS_SERIF, style);
                }
            }
        }
    }
    
}
