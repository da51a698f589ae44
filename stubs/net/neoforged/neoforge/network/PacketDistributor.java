// Stand-in for NeoForge's PacketDistributor: sends through the in-process connection (see PayloadRegistrar).
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class PacketDistributor {
    public static void sendToServer(CustomPacketPayload payload) {
        PayloadRegistrar.send(PacketFlow.SERVERBOUND, payload);
    }

    /**
     * The player is ignored here, where NeoForge sends only to that player's connection.
     */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        PayloadRegistrar.send(PacketFlow.CLIENTBOUND, payload);
    }
}
