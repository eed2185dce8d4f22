/*
 * Callback with separate hooks for a primary and a secondary string value.
 */
package com.norlarel.tabtalk;

public interface ValueListener {
    public void onPrimaryValue(String value);

    public void onSecondaryValue(String value);
}
