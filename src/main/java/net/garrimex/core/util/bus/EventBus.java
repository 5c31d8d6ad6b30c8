/*
 * A process-wide subscriber list: post calls each subscriber's onEvent in registration order, on
 * the caller's thread.
 */
package net.garrimex.core.util.bus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands posted events to every registered subscriber, on the posting thread.
 */
public class EventBus {

    private static final EventBus DEFAULT = new EventBus();
    /**
     * Copy-on-write, so a subscriber may register or unregister during post; the running loop
     * keeps its own snapshot.
     */
    private final List<Subscriber> subscribers = new CopyOnWriteArrayList<>();

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public void register(Subscriber subscriber) {
        // A subscriber that is already registered (compared by equals) is not added twice.
        if (!subscribers.contains(subscriber)) subscribers.add(subscriber);
    }

    public void unregister(Subscriber subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(Object event) {
        for (Subscriber subscriber : subscribers) {
            subscriber.onEvent(event);
        }
    }

    public interface Subscriber {
        void onEvent(Object event);
    }
}
