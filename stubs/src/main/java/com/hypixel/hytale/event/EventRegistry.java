// Stand-in for the game server's event registry: not the game server (see README).
package com.hypixel.hytale.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** Handlers by event class; dispatch calls those registered for the event's class. */
public final class EventRegistry {
    private final List<Handler<?>> handlers = new ArrayList<>();

    public <E> void register(Class<E> type, Consumer<E> handler) {
        handlers.add(new Handler<>(type, handler));
    }

    public <E> void registerGlobal(Class<E> type, Consumer<E> handler) {
        register(type, handler);
    }

    public void dispatch(Object event) {
        for (Handler<?> handler : List.copyOf(handlers)) {
            handler.offer(event);
        }
    }

    private record Handler<E>(Class<E> type, Consumer<E> consumer) {
        void offer(Object event) {
            if (type.isInstance(event)) {
                consumer.accept(type.cast(event));
            }
        }
    }
}
