/*
 * Callback that receives an item count from whatever invokes it.
 */
package com.norlarel.tabtalk.ui;

public interface ItemCountCallback {

	public void onCount(int itemCount);

}
