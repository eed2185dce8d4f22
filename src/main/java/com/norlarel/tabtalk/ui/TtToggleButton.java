/*
 * A ToggleButton that replaces its background with the theme manager's drawable for a
 * "tBackground" key, when ThemeManager is active and the XML has that key.
 */
package com.norlarel.tabtalk.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ToggleButton;

import com.norlarel.tabtalk.ui.theme.ThemeManager;
import com.norlarel.tabtalk.util.IntentFactory;

public class TtToggleButton extends ToggleButton {
    
    public TtToggleButton(Context context) {
        super(context);
        applyBackgroundAttribute(null);
    }
    
    public TtToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyBackgroundAttribute(attrs);
    }
    
    public TtToggleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyBackgroundAttribute(attrs);
    }
    
    /**
     * An unknown key (null drawable) leaves the inflated background in place. The no-attribute
     * constructor passes null and so changes nothing.
     */
    private void applyBackgroundAttribute(AttributeSet attrs) {
        if (attrs != null && ThemeManager.active) {
            String src = attrs.getAttributeValue(null, "tBackground");
            if (src != null) {
            	Drawable d = ThemeManager.instance.getBackgroundDrawable(src);
                if (d != null) {
                	IntentFactory.setBackgroundDrawable(this, d);
                }
            }
        }
    }
    
}
