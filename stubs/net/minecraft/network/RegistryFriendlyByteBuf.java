// Stand-in for Minecraft's RegistryFriendlyByteBuf: shares the given buffer's bytes and indices.
package net.minecraft.network;

import net.minecraft.core.RegistryAccess;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    /**
     * The registries are dropped here; Minecraft keeps them for codecs.
     */
    public RegistryFriendlyByteBuf(FriendlyByteBuf buf, RegistryAccess registries) { super(buf.source); }
}
