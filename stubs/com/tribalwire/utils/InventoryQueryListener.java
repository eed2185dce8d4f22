/*
 * Stand-in for the maker's billing helper library, which no registry serves.
 * The product-query listener under its other name.
 */
package com.tribalwire.utils;

public interface InventoryQueryListener extends LoadListener {}
