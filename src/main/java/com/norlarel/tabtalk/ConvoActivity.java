package com.norlarel.tabtalk;

import android.support.v4.app.FragmentActivity;

/**
 * The single-pane conversation screen.
 */
public class ConvoActivity extends FragmentActivity
{
	/** Whether the screen is in front, so that new messages need no alert. */
	static boolean resumed;
}
