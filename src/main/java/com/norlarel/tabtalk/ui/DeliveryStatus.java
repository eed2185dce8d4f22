package com.norlarel.tabtalk.ui;

public enum DeliveryStatus {
	NONE, // message without status
	/**
	 * Never assigned by the status mapping in MessageItem.
	 */
	INFO,
	FAILED, // message that has delivery error
	PENDING, // message is in progress of delivering
	RECEIVED // message successfully received
}
