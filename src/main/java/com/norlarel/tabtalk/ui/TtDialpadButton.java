/*
 * An image button for dial-pad keys that, when ThemeManager is active, takes the "dialerKeyBg"
 * background and an image named by "tDialpadKey".
 */
package com.norlarel.tabtalk.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.norlarel.tabtalk.ui.theme.ThemeManager;

public class TtDialpadButton extends TtImageButton {
    
    public TtDialpadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs);
    }

    public TtDialpadButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(attrs);
    }
    
    @Override
    public final void applyAttributes(AttributeSet attrs) {
        if (attrs == null || !ThemeManager.active) return;
        
        ThemeManager.instance.applyBackground(this, "dialerKeyBg");
        
        String src = attrs.getAttributeValue(null, "tDialpadKey");
        if (src != null) {
        	Drawable d = ThemeManager.instance.getBackgroundDrawable(src);
            if (d != null) {
                setImageDrawable(d);
            }
        }
    }

}
