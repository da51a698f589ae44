package me.telnero.catoapi.network.internal;

import static me.telnero.catoapi.network.internal.PacketSerializerTest.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.netty.buffer.Unpooled;

import java.lang.reflect.RecordComponent;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import me.telnero.catoapi.utils.CatoResourceLocation_neoforge;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The same packets as PacketSerializerTest, with Mojang's names */
class PacketSerializer_neoforgeTest {

    record Everything(int i, long l, float f, double d, boolean b, byte by, short s, char c, Integer boxed,
                      String text, UUID uuid, BlockPos pos, Vec3 vec, CatoResourceLocation_neoforge cato, ResourceLocation id,
                      ItemStack stack, CompoundTag nbt, byte[] bytes, int[] ints, Mode mode, List<String> list,
                      Set<Integer> set, Map<String, Inner> map, Inner inner, Stats stats, String missing) {}

    @Test
    void roundTripsEverySupportedType() throws Exception {
        CompoundTag nbt = new CompoundTag();
        nbt.put("key", "value");
        Everything sent = new Everything(1, 2L, 3.5f, 4.25, true, (byte) 5, (short) 6, 'x', 7, "text", UUID.randomUUID(),
                new BlockPos(1, -2, 3), new Vec3(1.5, 2.5, -3.5), CatoResourceLocation_neoforge.parse("catoapi:cato"),
                ResourceLocation.parse("catoapi:id"), new ItemStack("minecraft:stone", 64), nbt, new byte[] {1, 2},
                new int[] {3, 4}, Mode.OFF, List.of("a", "b"), Set.of(8, 9), Map.of("k", new Inner("in", 1)),
                new Inner("nested", 2), new Stats("zz", 10), null);

        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        PacketSerializer_neoforge.encode(buf, sent);
        Everything got = PacketSerializer_neoforge.decode(buf, Everything.class);

        assertEquals(0, buf.readableBytes());
        for (RecordComponent component : Everything.class.getRecordComponents()) {
            Object expected = component.getAccessor().invoke(sent), actual = component.getAccessor().invoke(got);
            assertTrue(Objects.deepEquals(expected, actual) || expected.toString().equals(actual.toString()), component.getName());
        }

        PacketSerializer_neoforge.encode(buf, new Stats("zz", 10));
        assertTrue(buf.readBoolean());
        assertEquals("zz", buf.readUtf());
        assertEquals(10, buf.readInt());
    }

    @Test
    void decodesConcreteCollectionsAndNestedObjectsAsTheirDeclaredTypes() {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        PacketSerializer_neoforge.encode(buf, declared());
        assertDeclared(declared(), PacketSerializer_neoforge.decode(buf, Declared.class));
    }

    @Test
    void refusesOversizedCollectionsAndUnsupportedTypes() {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.writeBoolean(true);
        buf.writeInt(1000);
        RuntimeException decodeError = assertThrows(RuntimeException.class, () -> PacketSerializer_neoforge.decode(buf, Tags.class));
        assertInstanceOf(IllegalArgumentException.class, decodeError.getCause());

        RuntimeException encodeError = assertThrows(RuntimeException.class,
                () -> PacketSerializer_neoforge.encode(new FriendlyByteBuf(Unpooled.buffer()), new Unsupported(new Object())));
        assertInstanceOf(IllegalArgumentException.class, encodeError.getCause());
    }
}
