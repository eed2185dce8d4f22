/*
 * Callback that MessageCursorAdapter runs after it reports changed data.
 */
package com.norlarel.tabtalk.ui;

public interface DataChangeListener {
    void onDataChanged();
}
