/*
 * Twin of NetworkPlatform with NeoForge types, taken by CatoNetwork_neoforge.setPlatform.
 * NeoForgeNetworkPlatform's implementation only queues receivers until
 * RegisterPayloadHandlersEvent, so an implementation may defer registration rather than register
 * at once.
 */
package me.telnero.catoapi.network.platform;

import java.util.function.BiConsumer;

import me.telnero.catoapi.network.PacketContext_neoforge;
import me.telnero.catoapi.network.PacketTarget;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public interface NetworkPlatform_neoforge {
    void registerReceiver(ResourceLocation id, PacketTarget target, BiConsumer<FriendlyByteBuf, PacketContext_neoforge> receiver);

    void sendToServer(ResourceLocation id, FriendlyByteBuf buf);

    void sendToPlayer(ServerPlayer player, ResourceLocation id, FriendlyByteBuf buf);

    void sendToAllPlayers(Iterable<ServerPlayer> players, ResourceLocation id, FriendlyByteBuf buf);
}
