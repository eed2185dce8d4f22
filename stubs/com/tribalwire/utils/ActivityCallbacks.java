/*
 * Stand-in for the maker's billing helper library, which no registry serves.
 * What an activity that sells products hands to its purchase dialogs.
 */
package com.tribalwire.utils;

public interface ActivityCallbacks
{
	LicenseCallback getLicenseCallback();

	LicenseChecker getLicenseChecker();
}
