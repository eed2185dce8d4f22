/*
 * Receives the text of a note saved from the add-note dialog.
 */
package com.norlarel.tabtalk.ui;

public interface NoteListener {
	void onNoteSaved(String s);
}
