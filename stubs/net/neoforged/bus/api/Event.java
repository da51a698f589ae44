// Stand-in for NeoForge's base event.
package net.neoforged.bus.api;

public abstract class Event {
}
