/*
 * Listener registry per event: the invoker is built once from the live listener list rather than a
 * copy, so listeners registered later are still reached through it.
 */
package me.telnero.catoapi.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/** Holds the listeners that mods register; invoker() calls them. */
public class Event<T> {
    private final List<T> listeners = new ArrayList<>();
    private final T invoker;

    public Event(Function<List<T>, T> invokerFactory) {
        this.invoker = invokerFactory.apply(listeners);
    }

    public void register(T listener) { listeners.add(listener); }

    public T invoker() { return invoker; }
}
