package com.norlarel.tabtalk;

/**
 * Runnable that calls requestSync with the flag given at construction.
 */
final class ServiceTabFlagTask implements Runnable {
	final ServiceTab tab;
	private final boolean flag;
	ServiceTabFlagTask(ServiceTab tab, boolean force) {
		this.tab = tab;
		this.flag = force;
	}
	
	@Override
	public final void run() {
		tab.requestSync(flag);
	}
}
