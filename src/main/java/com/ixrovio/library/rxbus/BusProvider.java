/*
 * One shared RxBus Bus that mirrors register and unregister calls in its own set, so callers can
 * ask isRegistered before they register or unregister again. The set compares objects by identity,
 * so two equal but distinct subscribers are tracked separately.
 */
package com.ixrovio.library.rxbus;

import com.hwangjr.rxbus.Bus;
import com.hwangjr.rxbus.thread.ThreadEnforcer;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * The app's event bus: RxBus's Bus that also tells whether an object is registered.
 */
public class BusProvider extends Bus {

    private static final BusProvider INSTANCE = new BusProvider();

    private final Set<Object> registered = Collections.synchronizedSet(
            Collections.newSetFromMap(new IdentityHashMap<>()));

    private BusProvider() {
        // ThreadEnforcer.ANY lets events be posted, and objects registered, from any thread.
        super(ThreadEnforcer.ANY);
    }

    public static BusProvider getInstance() {
        return INSTANCE;
    }

    @Override
    public void register(Object object) {
        // Recorded only after super.register returns, so an object the bus rejects with an
        // exception is not marked as registered.
        super.register(object);
        registered.add(object);
    }

    @Override
    public void unregister(Object object) {
        super.unregister(object);
        registered.remove(object);
    }

    public boolean isRegistered(Object object) {
        return registered.contains(object);
    }
}
