package com.norlarel.tabtalk;

import android.support.v4.app.FragmentActivity;

/**
 * The tablet's dialer: keypad, call log and contact search.
 */
public class DialActivity extends FragmentActivity {}
