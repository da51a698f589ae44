package me.telnero.catoapi.network.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.netty.buffer.Unpooled;

import java.lang.reflect.RecordComponent;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;

import me.telnero.catoapi.network.annotation.PacketField;
import me.telnero.catoapi.utils.CatoResourceLocation;

import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2540;
import net.minecraft.class_2960;

import org.junit.jupiter.api.Test;

class PacketSerializerTest {

    enum Mode { ON, OFF }

    record Inner(String name, int level) {}

    /** No no-arg constructor; its fields go out in @PacketField order, not by name */
    static class Stats {
        @PacketField(order = 0) String z;
        @PacketField(order = 1) int a;

        Stats(String z, int a) { this.z = z; this.a = a; }

        @Override
        public String toString() { return z + a; }
    }

    record Everything(int i, long l, float f, double d, boolean b, byte by, short s, char c, Integer boxed,
                      String text, UUID uuid, class_2338 pos, class_243 vec, CatoResourceLocation cato, class_2960 id,
                      class_1799 stack, class_2487 nbt, byte[] bytes, int[] ints, Mode mode, List<String> list,
                      Set<Integer> set, Map<String, Inner> map, Inner inner, Stats stats, String missing) {}

    static class Base {
        int a;
    }

    static class Sub extends Base {
        int b;
    }

    record Declared(TreeMap<String, Integer> map, LinkedList<String> list, TreeSet<Integer> set, Base base, String after) {}

    static Declared declared() {
        Sub sub = new Sub();
        sub.a = 1;
        sub.b = 2;
        return new Declared(new TreeMap<>(Map.of("k", 1)), new LinkedList<>(List.of("x")), new TreeSet<>(Set.of(3)), sub, "end");
    }

    static void assertDeclared(Declared sent, Declared got) {
        assertEquals(List.of(sent.map(), sent.list(), sent.set(), 1, "end"), List.of(got.map(), got.list(), got.set(), got.base().a, got.after()));
    }

    record Tags(List<String> tags) {}

    record Unsupported(Object value) {}

    @Test
    void roundTripsEverySupportedType() throws Exception {
        class_2487 nbt = new class_2487();
        nbt.put("key", "value");
        Everything sent = new Everything(1, 2L, 3.5f, 4.25, true, (byte) 5, (short) 6, 'x', 7, "text", UUID.randomUUID(),
                new class_2338(1, -2, 3), new class_243(1.5, 2.5, -3.5), CatoResourceLocation.parse("catoapi:cato"),
                class_2960.method_60654("catoapi:id"), new class_1799("minecraft:stone", 64), nbt, new byte[] {1, 2},
                new int[] {3, 4}, Mode.OFF, List.of("a", "b"), Set.of(8, 9), Map.of("k", new Inner("in", 1)),
                new Inner("nested", 2), new Stats("zz", 10), null);

        class_2540 buf = new class_2540(Unpooled.buffer());
        PacketSerializer.encode(buf, sent);
        Everything got = PacketSerializer.decode(buf, Everything.class);

        assertEquals(0, buf.readableBytes());
        for (RecordComponent component : Everything.class.getRecordComponents()) {
            Object expected = component.getAccessor().invoke(sent), actual = component.getAccessor().invoke(got);
            assertTrue(Objects.deepEquals(expected, actual) || expected.toString().equals(actual.toString()), component.getName());
        }

        PacketSerializer.encode(buf, new Stats("zz", 10));
        assertTrue(buf.readBoolean());
        assertEquals("zz", buf.method_19772());
        assertEquals(10, buf.readInt());
    }

    @Test
    void decodesConcreteCollectionsAndNestedObjectsAsTheirDeclaredTypes() {
        class_2540 buf = new class_2540(Unpooled.buffer());
        PacketSerializer.encode(buf, declared());
        assertDeclared(declared(), PacketSerializer.decode(buf, Declared.class));
    }

    @Test
    void refusesOversizedCollectionsAndUnsupportedTypes() {
        class_2540 buf = new class_2540(Unpooled.buffer());
        buf.method_52964(true);
        buf.method_53002(1000);
        RuntimeException decodeError = assertThrows(RuntimeException.class, () -> PacketSerializer.decode(buf, Tags.class));
        assertInstanceOf(IllegalArgumentException.class, decodeError.getCause());

        RuntimeException encodeError = assertThrows(RuntimeException.class,
                () -> PacketSerializer.encode(new class_2540(Unpooled.buffer()), new Unsupported(new Object())));
        assertInstanceOf(IllegalArgumentException.class, encodeError.getCause());
    }
}
