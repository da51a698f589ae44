// Stand-in for NeoForge's event bus: a plain one that the example and tests create, as NeoForge does for a mod.
package net.neoforged.bus.api;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class IEventBus {
    private final List<Consumer<Event>> listeners = new ArrayList<>();

    public <T extends Event> void addListener(Class<T> eventType, Consumer<T> listener) {
        listeners.add(event -> {
            if (eventType.isInstance(event)) listener.accept(eventType.cast(event));
        });
    }

    public <T extends Event> T post(T event) {
        for (Consumer<Event> listener : listeners) listener.accept(event);
        return event;
    }
}
