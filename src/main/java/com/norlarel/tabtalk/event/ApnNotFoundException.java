/*
 * Checked exception with no fields or message, signalling that an APN lookup failed.
 */
package com.norlarel.tabtalk.event;

public final class ApnNotFoundException extends Exception {

}
