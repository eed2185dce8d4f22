/*
 * Stand-in for the maker's billing helper library, which no registry serves.
 * The products that a query found, and those the user owns.
 */
package com.tribalwire.utils;

import java.util.HashMap;
import java.util.Map;

public class Inventory
{
	public static class SkuDetails
	{
		private final String description;

		public SkuDetails(String description)
		{
			this.description = description;
		}

		public String getDescription()
		{
			return description;
		}
	}

	final Map<String, SkuDetails> details = new HashMap<String, SkuDetails>();
	final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	public SkuDetails getSkuDetails(String sku)
	{
		return details.get(sku);
	}

	public Purchase getPurchase(String sku)
	{
		return purchases.get(sku);
	}
}
