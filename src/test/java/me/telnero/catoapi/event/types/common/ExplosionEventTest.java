package me.telnero.catoapi.event.types.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import me.telnero.catoapi.event.EventResult;

import net.fabricmc.loader.Knot;
import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_9892;

import org.junit.jupiter.api.Test;

class ExplosionEventTest {

    /** Runs in the Fabric Loader stand-in's class loader, where ExplosionMixin is applied */
    public static class Scenario {
        public static List<Object> run() {
            List<Object> detonated = new ArrayList<>();
            ExplosionEvent.PRE.register((world, explosion) -> explosion.method_55107() > 5 ? EventResult.INTERRUPT : EventResult.PASS);
            ExplosionEvent.DETONATE.register((world, explosion, entities) -> detonated.add(entities.stream().map(class_1297::name).toList()));

            class_3218 world = new class_3218(List.of(
                    new class_1297("near", new class_243(3, 0, 0), true),
                    new class_1297("dead", new class_243(1, 0, 0), false),
                    new class_1297("in the box, out of reach", new class_243(3, 3, 0), true),
                    new class_1297("far", new class_243(10, 0, 0), true)));
            int passed = new class_9892(world, new class_243(0, 0, 0), 2).method_61737();
            int interrupted = new class_9892(world, new class_243(0, 0, 0), 8).method_61737();
            return List.of(passed, interrupted, detonated);
        }
    }

    @Test
    void preCancelsTheBlastAndDetonateGetsTheLivingEntitiesInReach() throws Exception {
        ClassLoader loader = Knot.start();
        Object result = loader.loadClass(Scenario.class.getName()).getMethod("run").invoke(null);
        assertEquals(List.of(4, 0, List.of(List.of("near"))), result);
    }
}
