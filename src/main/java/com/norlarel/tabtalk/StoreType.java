/*
 * Describes each store the app can be distributed through: every constant holds a license flag and
 * two store links, and static lookups map a store to its help file and welcome texts. Helpers
 * without a parameter read TabletTalk.storeType, so that field must be set before they run. KINDLE
 * and KINDLE0 reuse AMAZON's links, and KINDLE0 is the only constant built without the license
 * flag.
 */
package com.norlarel.tabtalk;

public enum StoreType
{
	PLAY("market://details?id=com.norlarel.tabtalk", "market://search?q=Tablet Talk Theme"),

	AMAZON("http://www.amazon.com/gp/mas/dl/android?p=com.norlarel.amazon.tabtalk", "http://www.amazon.com/gp/mas/dl/android?s=com.tabtalk.theme&showAll=1"),

	/**
	 * Constants are built in order, so AMAZON's fields are already set when KINDLE and KINDLE0
	 * read them.
	 */
	KINDLE(AMAZON.storeUrl, AMAZON.altStoreUrl),

	KINDLE0(false, AMAZON.storeUrl, AMAZON.altStoreUrl),

	/**
	 * DYNAVOX and NOOK have no links, so getStoreUrl and getAltStoreUrl return null for them.
	 */
	DYNAVOX(null, null),

	NOOK(null, null);

	/**
	 * Each array is indexed by welcome page as intro, install and finale; only the install entry
	 * differs between stores.
	 */
	private static final int[] welcomeTitles = { R.string.welcome_intro_title, R.string.welcome_install_title, R.string.welcome_finale_title };
	private static final int[] welcomeTexts = { R.string.welcome_intro, R.string.welcome_install, R.string.welcome_finale };
	private static final int[] amazonWelcomeTexts = { R.string.welcome_intro, R.string.welcome_install_amazon, R.string.welcome_finale };
	private static final int[] dynavoxWelcomeTexts = { R.string.welcome_intro, R.string.welcome_install_dynavox, R.string.welcome_finale };
	private final boolean hasLicense;
	private final String storeUrl;
	private final String altStoreUrl;

	/**
	 * NOOK falls to the default and gets the same file as PLAY; a null store throws
	 * NullPointerException at the switch.
	 */
	public static String getHelpFile(StoreType storeType)
	{
		String str;
		switch (storeType)
		{
		case PLAY: 
			str = "faq.html";
			break;
		case AMAZON: 
		case KINDLE: 
		case KINDLE0: 

			str = "faq_amazon.html";
			break;
		case DYNAVOX: 

			str = "faq_dynavox.html";
			break;
		default: 

			str = "faq.html";
		}
		return str;
	}

	/**
	 * Calling equals on the constants makes an unset current store give false instead of throwing.
	 */
	public static boolean isAmazonBased()
	{
		StoreType current = TabletTalk.storeType;
		return (AMAZON.equals(current)) || (KINDLE.equals(current)) || (KINDLE0.equals(current));
	}

	public static boolean isKindleBased()
	{
		StoreType current = TabletTalk.storeType;
		return (KINDLE.equals(current)) || (KINDLE0.equals(current));
	}

	/**
	 * Returns the same shared title array for any store, handing callers the array itself rather
	 * than a copy.
	 */
	public static int[] getWelcomeTitles(StoreType storeType)
	{
		// Every store shares the same titles
		switch (storeType)
		{
		default: 
			return welcomeTitles;
		}
	}

	/**
	 * Also true when no store is set, since null differs from DYNAVOX.
	 */
	public static boolean isNotDynavox()
	{
		return TabletTalk.storeType != DYNAVOX;
	}

	/**
	 * NOOK falls to the default and uses the PLAY texts.
	 */
	public static int[] getWelcomeTexts(StoreType storeType)
	{
		int[] texts;
		switch (storeType)
		{
		case PLAY: 
			texts = welcomeTexts;
			break;
		case AMAZON: 
		case KINDLE: 
		case KINDLE0: 

			texts = amazonWelcomeTexts;
			break;
		case DYNAVOX: 

			texts = dynavoxWelcomeTexts;
			break;
		default: 

			texts = welcomeTexts;
		}
		return texts;
	}

	/**
	 * False only for KINDLE0; it throws if TabletTalk.storeType is null.
	 */
	public static boolean hasLicenseFlag()
	{
		return TabletTalk.storeType.hasLicense;
	}

	public static StoreType current()
	{
		return TabletTalk.storeType;
	}

	public final boolean hasLicense()
	{
		return this.hasLicense;
	}

	public final String getStoreUrl()
	{
		return this.storeUrl;
	}

	public final String getAltStoreUrl()
	{
		return this.altStoreUrl;
	}

	private StoreType(String pStoreUrl, String pAltUrl)
	{
		this(true, pStoreUrl, pAltUrl);
	}

	private StoreType(boolean pLicense, String pStoreUrl, String pAltUrl)
	{
		this.hasLicense = pLicense;
		this.storeUrl = pStoreUrl;
		this.altStoreUrl = pAltUrl;
	}
}
