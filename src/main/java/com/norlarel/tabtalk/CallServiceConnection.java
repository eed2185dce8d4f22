/*
 * Links CallActivity to the running service. On connect it unwraps the ServiceBinder, stores the
 * service as a ServiceTab and sets bound; on disconnect it clears both.
 */
package com.norlarel.tabtalk;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CallServiceConnection
        implements ServiceConnection {
    final CallActivity activity;

    CallServiceConnection(CallActivity act) {
        this.activity = act;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder, and getService() must return a ServiceTab; otherwise
        // these casts throw ClassCastException.
        ServiceBinder binder = (ServiceBinder) service;
        this.activity.service = ((ServiceTab) binder.getService());
        this.activity.bound = true;
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.activity.bound = false;
        this.activity.service = null;
    }
}
