package com.norlarel.tabtalk;

/**
 * Runnable that calls requestSync with the force flag given at construction.
 */
final class ServiceTabFlagTask implements Runnable {
	final ServiceTab tab;
	private final boolean force;
	ServiceTabFlagTask(ServiceTab tab, boolean force) {
		this.tab = tab;
		this.force = force;
	}
	
	@Override
	public final void run() {
		tab.requestSync(force);
	}
}
