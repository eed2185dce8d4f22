/*
 * An activity that reports to analytics in onStart and onStop. When its window loses focus while
 * the keyguard restricts input, it asks the system to dismiss the keyguard securely and passes the
 * result to KeyguardExitListener. The static helper re-enables a stored keyguard lock.
 */
package com.norlarel.tabtalk.ui;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class PopupNotification extends Activity
{
    KeyguardManager.KeyguardLock keyguardLock;
    
    /**
     * Re-enables the keyguard at most once, because the lock is cleared after use and a second
     * call then does nothing.
     */
    static void reenableKeyguard(final PopupNotification notification)
    {
        if (notification.keyguardLock != null) {
            notification.keyguardLock.reenableKeyguard();
            notification.keyguardLock = null;
        }
    }
    
    @Override
    public void onCreate(final Bundle state) 
    {   
        super.onCreate(state);
        
    }
    
    
    @Override
    protected void onNewIntent(final Intent intent) {
    	super.onNewIntent(intent);
    }
    
    
    @Override
    public void onStart()
    {
    super.onStart();
    com.google.analytics.tracking.android.EasyTracker.getInstance(this).activityStart(this);


    }
    
    @Override
    public void onStop()
    {
    super.onStop();
    com.google.analytics.tracking.android.EasyTracker.getInstance(this).activityStop(this);
    }
    
    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        // Acts only when focus is lost and the keyguard is restricting input.
        if (!hasFocus) {
            final KeyguardManager mKeyguardManager = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
            if (mKeyguardManager.inKeyguardRestrictedInputMode()) {
                mKeyguardManager.exitKeyguardSecurely(new KeyguardExitListener(this));
            }
        }
    }
    
}
