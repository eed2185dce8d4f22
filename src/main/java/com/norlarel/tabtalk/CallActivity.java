package com.norlarel.tabtalk;

import android.app.Activity;

/**
 * The tablet's in-call screen.
 */
public class CallActivity extends Activity {}
