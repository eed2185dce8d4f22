/*
 * Callback for objects that can reload the preferences they display when asked.
 */
package com.norlarel.tabtalk;

public interface ExecutableCallback {
void refreshPreferences();
}
