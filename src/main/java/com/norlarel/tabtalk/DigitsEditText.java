/*
 * An EditText for dialed digits that keeps the soft keyboard hidden and reduces accessibility text
 * announcements to single-character changes. The constructor turns suggestions off; after each
 * focus change and touch, the input method is asked to hide its window if it is serving this view.
 */
package com.norlarel.tabtalk;

import android.content.Context;
import android.graphics.Rect;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class DigitsEditText extends EditText
{

    /**
     * Constructor that inflates a Digits EditText.
     */
    public DigitsEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Adds the no-suggestions flag to the input type set in XML while keeping its other bits.
        this.setInputType(this.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect)
    {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        final InputMethodManager inputMethodManager =
            (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null)
        {
            if (inputMethodManager.isActive(this))
            {
                // Hides the keyboard right after the default focus handling, which may have asked
                // for it.
                inputMethodManager.hideSoftInputFromWindow(this.getApplicationWindowToken(), 0);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // The default touch handling runs first, then any keyboard it raised is hidden; its result
        // is returned unchanged.
        final boolean handled = super.onTouchEvent(event);
        final InputMethodManager inputMethodManager =
            (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null)
        {
            if (inputMethodManager.isActive(this))
            {
                inputMethodManager.hideSoftInputFromWindow(this.getApplicationWindowToken(), 0);
            }
        }
        return (handled);
    }

    @Override
    public void sendAccessibilityEventUnchecked(AccessibilityEvent event)
    {
        // Since the digits are now part the text view, we need to override the text
        // changed event to pretend the item added/removed is only the number added/removed.
        if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED)
        {
            // Example: typing 5 after "12" gives a before text of length 2, so the event reports
            // one added character at index 2; deleting from "125" reports one removed at index 2.
            final int added = event.getAddedCount();
            final int removed = event.getRemovedCount();

            final int beforeLength = event.getBeforeText().length();

            // The event is always placed at the end of the text, whatever position the edit was
            // made at.
            if (added > removed)
            {
                event.setRemovedCount(0);
                event.setAddedCount(1);
                event.setFromIndex(beforeLength);
            }
            else if (removed > added)
            {
                event.setRemovedCount(1);
                event.setAddedCount(0);
                event.setFromIndex(beforeLength - 1);
            }
            else
            {
                // Added and removed counts are equal; send nothing.
                return;
            }
        }
        else if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_FOCUSED)
        {
            // Ignore this event; sending it will confuse the user.
            return;
        }
        super.sendAccessibilityEventUnchecked(event);
    }

}
