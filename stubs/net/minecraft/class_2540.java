// Stand-in for Minecraft's packet buffer (class_2540 in intermediary names): writes and reads through a netty ByteBuf.
package net.minecraft;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class class_2540 {
    final ByteBuf source;

    public class_2540(ByteBuf source) { this.source = source; }

    public int readableBytes() { return source.readableBytes(); }
    public void readBytes(byte[] bytes) { source.readBytes(bytes); }
    public void writeBytes(byte[] bytes) { source.writeBytes(bytes); }

    public void method_52964(boolean value) { source.writeBoolean(value); }
    public boolean readBoolean() { return source.readBoolean(); }
    public void method_53002(int value) { source.writeInt(value); }
    public int readInt() { return source.readInt(); }
    public void method_52974(long value) { source.writeLong(value); }
    public long readLong() { return source.readLong(); }
    public void method_52941(float value) { source.writeFloat(value); }
    public float readFloat() { return source.readFloat(); }
    public void method_52940(double value) { source.writeDouble(value); }
    public double readDouble() { return source.readDouble(); }
    public void method_52997(int value) { source.writeByte(value); }
    public byte readByte() { return source.readByte(); }
    public void method_52998(int value) { source.writeShort(value); }
    public short readShort() { return source.readShort(); }
    public void method_53004(int value) { source.writeChar(value); }
    public char readChar() { return source.readChar(); }

    /** writeByteArray / readByteArray */
    public void method_10813(byte[] bytes) { source.writeInt(bytes.length).writeBytes(bytes); }
    /**
     * The length prefix is a plain int here; Minecraft's packet buffer uses a VarInt and caps the
     * length.
     */
    public byte[] method_10795() {
        byte[] bytes = new byte[source.readInt()];
        source.readBytes(bytes);
        return bytes;
    }

    /** writeString / readString */
    public void method_10814(String value) { method_10813(value.getBytes(StandardCharsets.UTF_8)); }
    public String method_19772() { return new String(method_10795(), StandardCharsets.UTF_8); }

    /** writeUuid / readUuid */
    public void method_10797(UUID value) { source.writeLong(value.getMostSignificantBits()).writeLong(value.getLeastSignificantBits()); }
    public UUID method_10790() { return new UUID(source.readLong(), source.readLong()); }

    /** writeBlockPos / readBlockPos */
    public void method_10807(class_2338 pos) { source.writeInt(pos.x()).writeInt(pos.y()).writeInt(pos.z()); }
    /**
     * Three ints here; Minecraft packs a block position into one long.
     */
    public class_2338 method_10811() { return new class_2338(source.readInt(), source.readInt(), source.readInt()); }

    /** writeVec3d / readVec3d */
    public void method_52955(class_243 vec) { source.writeDouble(vec.method_10216()).writeDouble(vec.method_10214()).writeDouble(vec.method_10215()); }
    public class_243 method_52996() { return new class_243(source.readDouble(), source.readDouble(), source.readDouble()); }

    /** writeIdentifier / readIdentifier */
    public void method_10812(class_2960 id) { method_10814(id.toString()); }
    public class_2960 method_10810() { return class_2960.method_60654(method_19772()); }

    /** writeNbt / readNbt */
    public void method_10794(class_2487 nbt) {
        source.writeInt(nbt.size());
        nbt.forEach((key, value) -> { method_10814(key); method_10814(value); });
    }
    /**
     * NBT is read as a count and string pairs here, unlike Minecraft's binary NBT format.
     */
    public class_2487 method_10798() {
        class_2487 nbt = new class_2487();
        for (int i = source.readInt(); i > 0; i--) nbt.put(method_19772(), method_19772());
        return nbt;
    }

    /** writeEnumConstant / readEnumConstant */
    public void method_10817(Enum<?> value) { source.writeInt(value.ordinal()); }
    /**
     * The ordinal is a plain int here, not Minecraft's VarInt.
     */
    public <T extends Enum<T>> T method_10818(Class<T> type) { return type.getEnumConstants()[source.readInt()]; }
}
