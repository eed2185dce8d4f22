/*
 * Pager adapter for the phone activity with two fixed pages: position 0 is the phone info status
 * page and position 1 is the log. Titles come from string resources.
 */
package com.norlarel.tabtalk;

import android.support.v4.app.Fragment;

import com.norlarel.tabtalk.ui.FragmentLog;
import com.norlarel.tabtalk.ui.FragmentPhoneInfo;

public final class WelcomePagerAdapter extends android.support.v4.app.FragmentPagerAdapter
{
	final SMSActivityPhone tab;

	public WelcomePagerAdapter(SMSActivityPhone activity, android.support.v4.app.FragmentManager manager)
	{
		super(manager);
		this.tab = activity;
	}

	public final int getCount()
	{
		// Must stay in step with the positions handled in getPageTitle and getItem.
		return 2;
	}

	public final CharSequence getPageTitle(int position)
	{
		// Any position other than 0 or 1 gets a null title.
		String str = null;
		switch (position)
		{
		case 0: 
			str = this.tab.getString(R.string.status);
			break;
		case 1: 
			str = this.tab.getString(R.string.log);
		}
		return str;
	}

	public final Fragment getItem(int position)
	{
		if (position == 0) {
			return FragmentPhoneInfo.newInstance();
		}
		// Every position other than 0 gets the log page, and each call creates a new fragment
		// instance.
		return FragmentLog.newInstance();
	}
}
