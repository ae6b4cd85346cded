// Stand-in for Fabric API's Event: listeners in order of registration, called through the invoker.
package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public abstract class Event<T> {
    protected volatile T invoker;

    public abstract void register(T listener);

    public final T invoker() {
        return invoker;
    }

    /** Stand-in side: an event whose invoker the factory builds over its listeners. */
    public static <T> Event<T> create(final Function<List<T>, T> invokerFactory) {
        final List<T> listeners = new CopyOnWriteArrayList<>();
        final Event<T> event = new Event<>() {
            @Override
            public void register(final T listener) {
                listeners.add(listener);
            }
        };
        event.invoker = invokerFactory.apply(listeners);
        return event;
    }
}
