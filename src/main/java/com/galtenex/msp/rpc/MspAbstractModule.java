package com.galtenex.msp.rpc;

import java.util.List;
import java.util.function.Consumer;

/**
 * Base of every module of the MSP library.
 */
abstract class MspAbstractModule {

	/**
	 * Reports the exception of a listener. The event is still delivered to the other listeners.
	 */
	protected void handleException(Exception ex) {
		System.err.println("ERROR: a listener failed on an MSP event");
		ex.printStackTrace();
	}

	/**
	 * Registers a listener at most once, so one remove call fully unregisters it.
	 */
	static <L> void addListener(List<L> listeners, L listener) {
		synchronized (listeners) {
			if (!listeners.contains(listener))
				listeners.add(listener);
		}
	}

	static <L> void removeListener(List<L> listeners, L listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	/**
	 * Delivers an event to every listener of the list while the list is locked. A listener that
	 * throws is passed to handleException so the remaining listeners still get the event.
	 */
	<L> void fire(List<L> listeners, Consumer<L> delivery) {
		synchronized (listeners) {
			for (L listener : listeners) {
				try {
					delivery.accept(listener);
				}
				catch (Exception ex) {
					handleException(ex);
				}
			}
		}
	}
}
