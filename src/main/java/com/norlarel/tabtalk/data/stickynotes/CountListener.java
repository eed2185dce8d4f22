/*
 * StickyNotesCursorAdapter calls onCountChanged with the loaded cursor's row count, or 0 for a
 * null cursor.
 */
package com.norlarel.tabtalk.data.stickynotes;

/**
 * Told how many notes the list shows after each load.
 */
public interface CountListener
{
	void onCountChanged(int count);
}
