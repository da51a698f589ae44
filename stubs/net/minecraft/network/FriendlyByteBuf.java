// Stand-in for Minecraft's packet buffer (FriendlyByteBuf): writes and reads through a netty ByteBuf.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

public class FriendlyByteBuf {
    final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) { this.source = source; }

    public int readableBytes() { return source.readableBytes(); }
    public void readBytes(byte[] bytes) { source.readBytes(bytes); }
    public void writeBytes(byte[] bytes) { source.writeBytes(bytes); }

    public void writeBoolean(boolean value) { source.writeBoolean(value); }
    public boolean readBoolean() { return source.readBoolean(); }
    public void writeInt(int value) { source.writeInt(value); }
    public int readInt() { return source.readInt(); }
    public void writeLong(long value) { source.writeLong(value); }
    public long readLong() { return source.readLong(); }
    public void writeFloat(float value) { source.writeFloat(value); }
    public float readFloat() { return source.readFloat(); }
    public void writeDouble(double value) { source.writeDouble(value); }
    public double readDouble() { return source.readDouble(); }
    public void writeByte(int value) { source.writeByte(value); }
    public byte readByte() { return source.readByte(); }
    public void writeShort(int value) { source.writeShort(value); }
    public short readShort() { return source.readShort(); }
    public void writeChar(int value) { source.writeChar(value); }
    public char readChar() { return source.readChar(); }

    /**
     * The length prefix is a four-byte int here, where Minecraft writes a VarInt, and
     * readByteArray and readUtf skip Minecraft's maximum-length checks.
     */
    public void writeByteArray(byte[] bytes) { source.writeInt(bytes.length).writeBytes(bytes); }
    public byte[] readByteArray() {
        byte[] bytes = new byte[source.readInt()];
        source.readBytes(bytes);
        return bytes;
    }

    public void writeUtf(String value) { writeByteArray(value.getBytes(StandardCharsets.UTF_8)); }
    public String readUtf() { return new String(readByteArray(), StandardCharsets.UTF_8); }

    public void writeUUID(UUID value) { source.writeLong(value.getMostSignificantBits()).writeLong(value.getLeastSignificantBits()); }
    public UUID readUUID() { return new UUID(source.readLong(), source.readLong()); }

    /**
     * Writes three ints here, where Minecraft packs the position into one long.
     */
    public void writeBlockPos(BlockPos pos) { source.writeInt(pos.x()).writeInt(pos.y()).writeInt(pos.z()); }
    public BlockPos readBlockPos() { return new BlockPos(source.readInt(), source.readInt(), source.readInt()); }

    public void writeVec3(Vec3 vec) { source.writeDouble(vec.x()).writeDouble(vec.y()).writeDouble(vec.z()); }
    public Vec3 readVec3() { return new Vec3(source.readDouble(), source.readDouble(), source.readDouble()); }

    public void writeResourceLocation(ResourceLocation id) { writeUtf(id.toString()); }
    public ResourceLocation readResourceLocation() { return ResourceLocation.parse(readUtf()); }

    /**
     * Writes an int count and key-value strings, not Minecraft's binary NBT format.
     */
    public void writeNbt(CompoundTag tag) {
        source.writeInt(tag.size());
        tag.forEach((key, value) -> { writeUtf(key); writeUtf(value); });
    }
    public CompoundTag readNbt() {
        CompoundTag tag = new CompoundTag();
        for (int i = source.readInt(); i > 0; i--) tag.put(readUtf(), readUtf());
        return tag;
    }

    /**
     * Writes the ordinal as a four-byte int, where Minecraft writes a VarInt.
     */
    public void writeEnum(Enum<?> value) { source.writeInt(value.ordinal()); }
    public <T extends Enum<T>> T readEnum(Class<T> type) { return type.getEnumConstants()[source.readInt()]; }
}
