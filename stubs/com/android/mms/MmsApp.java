/*
 * Stand-in for the Application class of the platform's Messaging app, which no registry
 * serves: a plain Application.
 */
package com.android.mms;

import android.app.Application;

/**
 * Empty, unlike the Messaging app's class, which overrides onCreate.
 */
public class MmsApp extends Application {}
