/*
 * A TextView whose text appearance can come from three places: a ThemeManager style named by
 * "tStyle" at inflation, a named ThemeManager style through setStyle(String), or an app-theme
 * style attribute through setStyle(int). All three paths end in applyTypedArray. It reads color,
 * link color, pixel size, typeface style and background, recycles the array, then applies the
 * colors and a sans-serif typeface.
 */
package com.norlarel.tabtalk.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.norlarel.tabtalk.Styleables;
import com.norlarel.tabtalk.ui.theme.ThemeManager;
import com.norlarel.tabtalk.util.IntentFactory;

public class TtTextView extends TextView {
    
    public TtTextView(Context context) {
        super(context);
        applyStyleAttributes(null);
    }
    
    public TtTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyleAttributes(attrs);
    }
    
    public TtTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyStyleAttributes(attrs);
    }
    
    /**
     * Recycles the array it is given, so callers must not use it afterwards. Colors are collected
     * during the loop and set after it, only if present; size and background are applied as they
     * are met.
     */
    private void applyTypedArray(TypedArray a) {
    	int style = Typeface.NORMAL;
    	ColorStateList color = null, linkColor = null;
    	
    	final int t = a.getIndexCount();
    	for(int i = 0; i < t; i++){
    		final int index = a.getIndex(i);
    		switch(index){
	    		// A color state list keeps separate colors for view states such as pressed or
	    		// disabled.
	    		case 2:
	                color = a.getColorStateList(index);
	                break;
	            case 0:
	                setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimensionPixelSize(index, 15));
	                break;
	            case 1:
	                style = a.getInt(index, Typeface.NORMAL);
	                break;
    			case 4:
                    IntentFactory.setBackgroundDrawable(this, a.getDrawable(index));
                    break;
    			case 3:
    				linkColor = a.getColorStateList(index);
    				break;
    		}
    	}
	    a.recycle();
	    if (color != null)
	    	setTextColor(color);
	    if (linkColor != null)
	    	setLinkTextColor(linkColor);
	    // Always sets the typeface, so each call resets the style to normal unless the array names
	    // one.
	    setTypeface(Typeface.SANS_SERIF, style);
    }
    
    /**
     * Only this inflation path checks ThemeManager.active; the setStyle overloads do not.
     */
    private void applyStyleAttributes(AttributeSet attrs) {
        if (attrs != null && ThemeManager.active) {
            String styleName = attrs.getAttributeValue(null, "tStyle");
            if (styleName != null) {
                TypedArray a = ThemeManager.instance.getStyledAttributes(styleName, Styleables.TEXT_STYLE);
                if (a != null) {
                    applyTypedArray(a);
                }
            }
        }
    }
    
    /**
     * resid is a theme attribute naming the style (the default style attribute), read against the
     * app theme. This does not check ThemeManager.active.
     */
    public final void setStyle(int resid) {
    	final Resources.Theme theme = getContext().getTheme();
    	applyTypedArray(theme.obtainStyledAttributes(null, Styleables.TEXT_STYLE, resid, 0));
    }
    /**
     * Unlike the constructor path, this does not check ThemeManager.active. An unknown name
     * (null array) changes nothing.
     */
    public final void setStyle(String name) {
    	TypedArray a = ThemeManager.instance.getStyledAttributes(name, Styleables.TEXT_STYLE);
    	if (a != null) {
    		applyTypedArray(a);
    	}
    }
    
}
