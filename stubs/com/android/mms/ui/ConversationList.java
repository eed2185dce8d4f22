/*
 * Stand-in for the conversation list of the phone's own Messaging app, which no registry
 * serves: an empty screen that the phone page opens.
 */
package com.android.mms.ui;

import android.app.Activity;

/**
 * Shows nothing, unlike the Messaging app's ListActivity of threads.
 */
public class ConversationList extends Activity {}
