/*
 * A Button that restyles itself from theme-manager data when ThemeManager is active and the view
 * is inflated from XML. A "tStyle" attribute names a text style whose array sets color, size,
 * typeface style and background. Without "tStyle", a "tBackground" key is handed to
 * ThemeManager.applyBackground. The no-attribute constructor changes nothing.
 */
package com.norlarel.tabtalk.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

import com.norlarel.tabtalk.Styleables;
import com.norlarel.tabtalk.ui.theme.ThemeManager;
import com.norlarel.tabtalk.util.IntentFactory;

public class TtButton extends Button {
    
    public TtButton(Context context) {
        super(context);
        applyStyleAttributes(null);
    }
    
    public TtButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyleAttributes(attrs);
    }
    
    public TtButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyStyleAttributes(attrs);
    }
    
    /**
     * tStyle takes priority: when it is present, tBackground is not read at all, even if the named
     * style is unknown.
     */
    private void applyStyleAttributes(AttributeSet attrs) {
        if (attrs != null && ThemeManager.active) {
            String styleName = attrs.getAttributeValue(null, "tStyle");
            if (styleName != null) {
                TypedArray a = ThemeManager.instance.getStyledAttributes(styleName, Styleables.TEXT_STYLE);
                if (a != null) {
                    final int indexCount = a.getIndexCount();
                    int style = Typeface.NORMAL;
                    // Only indexes present in the array are visited, so attributes the style omits
                    // keep the button's inflated values; index 3 is ignored.
                    for (int i = 0; i < indexCount; i++) {
                        final int index = a.getIndex(i);
                        switch (index) {
                            case 2: setTextColor(a.getColor(index, Color.BLACK)); break;
                            // Size is applied in raw pixels, and 15 is the fallback pixel count.
                            case 0: setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimensionPixelSize(index, 15)); break;
                            case 1: style = a.getInt(index, Typeface.NORMAL); break;
                            case 4: IntentFactory.setBackgroundDrawable(this, a.getDrawable(index)); break;
                        }
                    }
                    a.recycle();
                    
                    // Runs after the loop so a style entry anywhere in the array is used; with no
                    // style entry the face is sans-serif normal.
                    setTypeface(Typeface.SANS_SERIF, style);
                }
            } else {
                String backgroundKey = attrs.getAttributeValue(null, "tBackground");
                if (backgroundKey != null) {
                    ThemeManager.instance.applyBackground(this, backgroundKey);
                }
            }
        }
    }
    
}
