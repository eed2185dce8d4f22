/*
 * Thread that runs ServicePhone.syncCallLog off the caller's thread, using the SMS-request flag
 * and thread id fixed at construction.
 */
package com.norlarel.tabtalk;

final class ServicePhoneSendThread extends Thread {
	final ServicePhone phone;
	private final boolean isSmsRequest;
	private final long threadId;
	ServicePhoneSendThread(ServicePhone phone, boolean isSmsRequest, long threadId) {
		this.phone = phone;
		this.isSmsRequest = isSmsRequest;
		this.threadId = threadId;
	}
	
	
	@Override
	public final void run() {
		phone.syncCallLog(isSmsRequest, threadId);
	}

}
