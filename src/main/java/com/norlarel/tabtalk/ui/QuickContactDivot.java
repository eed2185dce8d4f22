/*
 * Draws a contact badge with an arrow drawable overlaid at one side. The arrow and its intrinsic
 * size are resolved once at construction: from the app theme when ThemeManager is inactive, or
 * from ThemeManager by name when it is active. onDraw places the arrow 12 dp below the top edge,
 * at the left for position 1 or at the right for position 4. getGapStart and getGapEnd give the
 * top and bottom of that arrow span in pixels.
 */
package com.norlarel.tabtalk.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.QuickContactBadge;

import com.norlarel.tabtalk.R;
import com.norlarel.tabtalk.ui.theme.ThemeManager;

public class QuickContactDivot extends QuickContactBadge implements BubblePositions {
    
    /**
     * Read from the "position" attribute against positionNames. It stays 0 when no attributes are
     * given and becomes -1 when the attribute is missing.
     */
    private int position;
    
    private float density;
    private Drawable arrowDrawable;
    /**
     * Intrinsic size of the arrow, left at 0 when no drawable was found.
     */
    private int arrowWidth, arrowHeight;
    
    public QuickContactDivot(Context context) {
        super(context);
        
        loadAttributes(null);
    }
    
    public QuickContactDivot(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        loadAttributes(attrs);
    }
    
    public QuickContactDivot(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        loadAttributes(attrs);
    }
    
    private void loadAttributes(AttributeSet attrs) {
        if (attrs != null) {
            position = attrs.getAttributeListValue(null, "position", positionNames, -1);
        }
        
        density = getContext().getResources().getDisplayMetrics().density;
        if (!ThemeManager.active) {
            // Without a theme manager, position 1 reads arrowSend and every other value, including
            // 0 and -1, reads arrowRecv.
            TypedArray a = getContext().getTheme().obtainStyledAttributes(new int[]{position == 1 ? R.attr.arrowSend : R.attr.arrowRecv});
            arrowDrawable = a.getDrawable(0);
            a.recycle();
        } else {
            // With a theme manager, only 1 and 4 pick a drawable; any other position leaves
            // arrowDrawable null, so onDraw draws no arrow.
            if (position == 1) {
            	arrowDrawable = ThemeManager.instance.getDrawable("arrowSend");
            } else if (position == 4) {
            	arrowDrawable = ThemeManager.instance.getDrawable("arrowRecv");
            }
        }
        
        if (arrowDrawable != null) {
            arrowWidth = arrowDrawable.getIntrinsicWidth();
            arrowHeight = arrowDrawable.getIntrinsicHeight();
        }
    }
    
    public final int getPosition() {
        return position;
    }
    
    public final float getGapStart() {
        return 12 * density;
    }
    
    /**
     * Example: at density 2 with a 20 px tall arrow, the gap runs from 24 to 44 px.
     */
    public final float getGapEnd() {
        return 12 * density + arrowHeight;
    }
    
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        if (arrowDrawable != null) {
            canvas.save();
            
            int width = getWidth();
            // The cast truncates, so at density 1.5 the offset is 18px, while getGapStart
            // returns 18.0.
            int arrowOffset = (int) (12 * density);
            
            // Set the arrow bounds
            switch (position) {
            case 1:
                arrowDrawable.setBounds(0, arrowOffset + 0, arrowWidth, arrowOffset + arrowHeight);
                break;
            
            case 4:
                // Right-aligned, so the arrow's right edge meets the view width; a width of 100
                // and an arrow 16 wide give a left edge of 84.
                arrowDrawable.setBounds(width - arrowWidth, arrowOffset + 0, width, arrowOffset + arrowHeight);
                break;

            // For other positions the bounds are not set here, so the drawable draws with whatever
            // bounds it already has.
            default:
                break;
            };
            
            // Draw the arrow
            arrowDrawable.draw(canvas);
            
            canvas.restore();
        }
    }
    
}
