/*
 * Declares no members; the MMS folder classes implement it for BaseColumns names.
 */
package com.norlarel.tabtalk.data;

import android.provider.BaseColumns;

public interface MessageColumns extends BaseColumns {
}
