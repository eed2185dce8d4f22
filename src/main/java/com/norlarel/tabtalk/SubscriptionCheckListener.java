/*
 * On a successful subscription check, asks the activity's license checker about the two
 * subscription SKUs, with the activity's status listener receiving the answer; a failed check does
 * nothing.
 */
package com.norlarel.tabtalk;

import java.util.ArrayList;

import com.tribalwire.utils.CheckResult;
import com.tribalwire.utils.SubscriptionCallback;

final class SubscriptionCheckListener implements SubscriptionCallback
{
	final SMSActivity activity;
	SubscriptionCheckListener(SMSActivity activity) { this.activity = activity; }
	@Override
	public final void onSubscriptionCheck(CheckResult result)
	{
		if ((result.isSuccess())) {
			ArrayList skus = new ArrayList();
			skus.add("com_norlarel_tabtalk_sub_all_year");
			skus.add("com_norlarel_tabtalk_sub_n1");
			
			((SMSActivity) this.activity).licenseChecker.querySkus(skus,  activity.statusListener);
		}
	}
}
