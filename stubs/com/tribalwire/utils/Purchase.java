/*
 * Stand-in for the maker's billing helper library, which no registry serves.
 * One owned product.
 */
package com.tribalwire.utils;

public class Purchase
{
	private final String sku;

	public Purchase(String sku)
	{
		this.sku = sku;
	}

	public String getSku()
	{
		return sku;
	}
}
