/*
 * Callback that receives one phone number string as its result.
 */
package com.norlarel.tabtalk;

public interface ResultListener {
    public void onResult(String number);
}
