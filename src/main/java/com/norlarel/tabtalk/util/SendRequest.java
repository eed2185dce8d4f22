/*
 * Holds one outgoing message's target, text, id and delivery-report flag, as read from an sms_send
 * element.
 */
package com.norlarel.tabtalk.util;

/**
 * Stores a SMS send request
 */
public final class SendRequest {
    public long messageId;
    public String address;
    public String body;
    public boolean reportRequested;
}
