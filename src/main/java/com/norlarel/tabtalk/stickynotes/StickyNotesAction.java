/*
 * Actions the panel dispatches; performAction maps each constant's ordinal to a case number.
 */
package com.norlarel.tabtalk.stickynotes;

public enum StickyNotesAction
{
	OPEN,
	CLOSE,
	ADD,
	REMOVE,
	INLINE,
	INIT,
	RESET,
	SHARE,
	DESTROY,
	HELP
}
