/*
 * Application start-up: it records the store type parsed from a string resource, then initializes
 * the connection state, the message database and the app starter, in that order.
 */
package com.norlarel.tabtalk;

import com.android.mms.MmsApp;
import com.norlarel.tabtalk.util.AppStarter;
import com.norlarel.tabtalk.util.ConnectionState;
import com.norlarel.tabtalk.util.MessageDatabase;

public class TabletTalk extends MmsApp {
	
	public static StoreType storeType;
	
	@Override
	public void onCreate() {
		super.onCreate();

		storeType = StoreType.valueOf(getString(R.string.app_store_type));
		ConnectionState.init(this);
		MessageDatabase.init(this);
		AppStarter.start(this);
	}

}
