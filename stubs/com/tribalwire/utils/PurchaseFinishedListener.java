/*
 * Stand-in for the maker's billing helper library, which no registry serves.
 * The purchase-finished listener under its other name.
 */
package com.tribalwire.utils;

public interface PurchaseFinishedListener extends LicenseCallback {}
