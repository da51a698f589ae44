// Stand-in for Minecraft's ItemStack: an item id and a count; OPTIONAL_STREAM_CODEC is its packet codec.
package net.minecraft.world.item;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public record ItemStack(String item, int count) {
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = new StreamCodec<>() {
        @Override
        public void encode(RegistryFriendlyByteBuf buf, ItemStack stack) {
            buf.writeUtf(stack.item());
            buf.writeInt(stack.count());
        }

        @Override
        public ItemStack decode(RegistryFriendlyByteBuf buf) { return new ItemStack(buf.readUtf(), buf.readInt()); }
    };
}
