/*
 * Final class with no fields, methods or declared constructor.
 */
package com.norlarel.tabtalk.data;

public final class DataPlaceholder {
}
