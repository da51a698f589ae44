/*
 * Two explosion events. PRE runs its listeners in registration order and returns the first
 * interrupting result, or PASS when none interrupts or none are registered. DETONATE hands every
 * listener the same world, explosion and entity list, and no listener can stop the rest.
 */
package me.telnero.catoapi.event.types.common;

import java.util.List;

import me.telnero.catoapi.event.Event;
import me.telnero.catoapi.event.EventResult;

import net.minecraft.class_1297;
import net.minecraft.class_3218;
import net.minecraft.class_9892;

public interface ExplosionEvent {

    /** Before a blast; the first listener result that interrupts cancels it */
    Event<Pre> PRE = new Event<>(listeners -> (world, explosion) -> {
        for (Pre listener : listeners) {
            EventResult result = listener.process(world, explosion);
            // Once a listener interrupts, later listeners never run.
            if (result.interrupts()) return result;
        }
        return EventResult.PASS;
    });

    /** After a blast, with the living entities it reached */
    Event<Detonate> DETONATE = new Event<>(listeners -> (world, explosion, entities) -> {
        for (Detonate listener : listeners) listener.process(world, explosion, entities);
    });

    interface Pre {
        EventResult process(class_3218 world, class_9892 explosion);
    }

    interface Detonate {
        void process(class_3218 world, class_9892 explosion, List<class_1297> entities);
    }
}
