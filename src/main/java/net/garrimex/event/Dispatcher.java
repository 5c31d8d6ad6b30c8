/*
 * Routes help-desk events to at most one host listener per EventType; events of a type with no
 * listener are dropped.
 */
package net.garrimex.event;

import java.util.EnumMap;
import java.util.Map;

/**
 * Hands help-desk events to the host: one listener per event type.
 */
public class Dispatcher {

    private static final Dispatcher INSTANCE = new Dispatcher();
    private final Map<EventType, Listener> listeners = new EnumMap<>(EventType.class);

    public static Dispatcher getInstance() {
        return INSTANCE;
    }

    public synchronized void setListener(EventType type, Listener listener) {
        // Null clears the type; a new listener replaces the old one.
        if (listener == null) listeners.remove(type);
        else listeners.put(type, listener);
    }

    public synchronized boolean hasListener(EventType type) {
        return listeners.containsKey(type);
    }

    public void dispatch(EventType type, Object... args) {
        Listener listener;
        // Only the lookup holds the lock. The listener runs outside it, on the dispatching thread,
        // so it may call setListener without blocking.
        synchronized (this) {
            listener = listeners.get(type);
        }
        if (listener != null) {
            listener.onEvent(args);
        }
    }

    public interface Listener {
        void onEvent(Object... args);
    }
}
