/*
 * Implements every listener interface of the library through one dynamic proxy, so a single object
 * can be registered with every module. Each listener call is stored as its method name and its
 * first argument in a list guarded by this object's monitor. record wakes waiting threads with
 * notifyAll, and await and none scan the list under the same lock while waiting up to a deadline.
 * await removes the entry it returns, so repeated awaits on one name take successive events in
 * delivery order, and clear empties the list.
 */
package com.galtenex.msp.rpc;

import static org.junit.Assert.fail;

import com.galtenex.msp.event.acquisition.IAcquisitionListener;
import com.galtenex.msp.event.bootstrap.IBootstrapListener;
import com.galtenex.msp.event.connection.IConnectionListener;
import com.galtenex.msp.event.engine.IEngineListener;
import com.galtenex.msp.event.modem.IModemListener;
import com.galtenex.msp.event.registration.IRegistrationListener;
import com.galtenex.msp.event.service.IService3gppStreamingListener;
import com.galtenex.msp.event.service.IServiceFileCastListener;
import com.galtenex.msp.event.service.IServiceLiveListener;
import com.galtenex.msp.event.service.IServiceStreamingListener;
import com.galtenex.msp.event.signal.ISignalListener;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;

/**
 * One listener of every kind that records what the library delivers, by listener method name,
 * for the tests to wait on.
 */
class Events implements InvocationHandler {
	/**
	 * Each entry is a pair of listener method name and event object. It is touched only inside
	 * synchronized methods, because the library's threads add entries while the test thread reads
	 * them.
	 */
	private final List<Object[]> received = new ArrayList<Object[]>();
	/**
	 * One proxy implements eleven interfaces with this object as its handler, which is what lets
	 * listenAll cast the same object to each listener type.
	 */
	final Object listener = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {
		IConnectionListener.class, IRegistrationListener.class, IEngineListener.class, ISignalListener.class,
		IModemListener.class, IServiceLiveListener.class, IServiceStreamingListener.class,
		IService3gppStreamingListener.class, IServiceFileCastListener.class, IAcquisitionListener.class,
		IBootstrapListener.class }, this);

	/** Listens to every module of the library, and to its implicit registrations. */
	static Events listenAll(MspControlRpc msp) {
		Events events = new Events();
		msp.getEngineInterface().addConnectionListener((IConnectionListener) events.listener);
		msp.getEngineInterface().addRegistrationListener((IRegistrationListener) events.listener);
		msp.getEngineInterface().addEngineListener((IEngineListener) events.listener);
		msp.getEngineInterface().addSignalListener((ISignalListener) events.listener);
		msp.getEngineInterface().addModemListener((IModemListener) events.listener);
		msp.getLiveManagerInterface().addServiceLiveListener((IServiceLiveListener) events.listener);
		msp.getStreamingManagerInterface().addServiceStreamingListener((IServiceStreamingListener) events.listener);
		msp.get3gppStreamingManagerInterface().addService3gppStreamingListener((IService3gppStreamingListener) events.listener);
		msp.getFileCastingManagerInterface().addServiceFileCastListener((IServiceFileCastListener) events.listener);
		msp.getAcquisitionInterface().addAcquisitionListener((IAcquisitionListener) events.listener);
		msp.getAcquisitionInterface().addBootstrapListener((IBootstrapListener) events.listener);
		// The implicit registration hook is not a listener interface, so a lambda records it under
		// the name registrationCallStarting with its reason. Tests can then await it like any
		// other event.
		msp.implicit_registration_listener = reason -> events.record("registrationCallStarting", reason);
		return events;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) {
		// equals, hashCode and toString are answered by identity instead of being recorded.
		// hashCode and toString take no arguments, so args is null and the default branch would
		// throw. Lists that look the proxy up by equals also need these answers to behave as for a
		// plain object.
		switch (method.getName()) {
		case "equals":
			return proxy == args[0];
		case "hashCode":
			return System.identityHashCode(proxy);
		case "toString":
			return "Events";
		default:
			// Every listener callback takes a single event, so args[0] is the event. null is the
			// right return value for these void methods.
			record(method.getName(), args[0]);
			return null;
		}
	}

	synchronized void record(String name, Object event) {
		received.add(new Object[] { name, event });
		// Wakes any thread blocked in await or none so it rescans the list.
		notifyAll();
	}

	synchronized void clear() {
		received.clear();
	}

	/** Takes the first event delivered by that listener method, waiting 10 s at most. */
	<T> T await(String name) throws InterruptedException {
		return await(name, e -> true);
	}

	/** Takes the first event delivered by that listener method that matches. */
	@SuppressWarnings("unchecked")
	synchronized <T> T await(String name, Predicate<Object> match) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		// Scans, then waits for the time that remains. wait releases the lock so that record can
		// add entries, and each wake-up, even a spurious one, leads to a full rescan. For example,
		// with 3 s left, wait(3000) returns early when an event arrives, and the loop recomputes
		// the time left before scanning again.
		for (long left; (left = deadline - System.currentTimeMillis()) > 0; wait(left)) {
			for (Iterator<Object[]> i = received.iterator(); i.hasNext(); ) {
				Object[] e = i.next();
				if (e[0].equals(name) && match.test(e[1])) {
					// Removing the match means the next await of the same name takes the next
					// delivery, not this one again.
					i.remove();
					return (T) e[1];
				}
			}
		}
		// fail throws an AssertionError, so the return below only satisfies the compiler.
		fail("No " + name + " event");
		return null;
	}

	/** Fails if that listener method is called now or within the time given. */
	synchronized void none(String name, long ms) throws InterruptedException {
		long deadline = System.currentTimeMillis() + ms;
		// Entries recorded before the call also count, because none scans the list without
		// removing anything. Callers therefore clear the list first, as the disconnect test does.
		// The time left is recomputed after each scan, so the total wait stays within ms.
		for (long left = ms; ; wait(left)) {
			for (Object[] e : received)
				if (e[0].equals(name))
					fail("Unexpected " + name + " event: " + e[1]);
			if ((left = deadline - System.currentTimeMillis()) <= 0)
				return;
		}
	}
}
