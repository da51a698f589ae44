/*
 * Defers registration: registerReceiver only queues id, target and callback, and
 * onRegisterPayloadHandlers registers each queued entry under registrar version "1" with a
 * raw-bytes codec and a handler that rewraps the bytes. Receivers queued after that event are kept
 * but never registered by this code. Sends copy the buffer's readable bytes into a payload for the
 * id and pass it to PacketDistributor.
 */
package me.telnero.catoapi.network.platform;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import me.telnero.catoapi.network.PacketContext_neoforge;
import me.telnero.catoapi.network.PacketTarget;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * CatoNetwork_neoforge on NeoForge's payload networking: receivers are kept until
 * RegisterPayloadHandlersEvent, which registers one payload type per packet id, carrying the encoded bytes.
 */
public class NeoForgeNetworkPlatform implements NetworkPlatform_neoforge {

    private record CatoPayload(CustomPacketPayload.Type<CatoPayload> type, byte[] data) implements CustomPacketPayload {
    }

    private record Receiver(ResourceLocation id, PacketTarget target, BiConsumer<FriendlyByteBuf, PacketContext_neoforge> receiver) {
    }

    /**
     * Filled by registerReceiver and read in onRegisterPayloadHandlers; nothing here drops a
     * second entry for the same id.
     */
    private final List<Receiver> receivers = new ArrayList<>();

    @Override
    public void registerReceiver(ResourceLocation id, PacketTarget target, BiConsumer<FriendlyByteBuf, PacketContext_neoforge> receiver) {
        receivers.add(new Receiver(id, target, receiver));
    }

    public void onRegisterPayloadHandlers(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar("1");
        for (Receiver receiver : receivers) {
            // One type per receiver, captured by the codec so decoded payloads carry it.
            CustomPacketPayload.Type<CatoPayload> type = new CustomPacketPayload.Type<>(receiver.id());
            StreamCodec<RegistryFriendlyByteBuf, CatoPayload> codec = new StreamCodec<>() {
                @Override
                public void encode(RegistryFriendlyByteBuf buf, CatoPayload payload) { buf.writeBytes(payload.data()); }

                @Override
                public CatoPayload decode(RegistryFriendlyByteBuf buf) { return new CatoPayload(type, readAll(buf)); }
            };
            IPayloadHandler<CatoPayload> handler = (payload, context) -> receiver.receiver().accept(
                    new FriendlyByteBuf(Unpooled.wrappedBuffer(payload.data())),
                    new PacketContext_neoforge(context.flow() == PacketFlow.CLIENTBOUND));

            // Each target maps to exactly one registrar call, so a BIDIRECTIONAL receiver serves
            // both flows with the same handler.
            switch (receiver.target()) {
                case SERVER -> registrar.playToServer(type, codec, handler);
                case CLIENT -> registrar.playToClient(type, codec, handler);
                case BIDIRECTIONAL -> registrar.playBidirectional(type, codec, handler);
            }
        }
    }

    @Override
    public void sendToServer(ResourceLocation id, FriendlyByteBuf buf) {
        PacketDistributor.sendToServer(payload(id, buf));
    }

    @Override
    public void sendToPlayer(ServerPlayer player, ResourceLocation id, FriendlyByteBuf buf) {
        PacketDistributor.sendToPlayer(player, payload(id, buf));
    }

    @Override
    public void sendToAllPlayers(Iterable<ServerPlayer> players, ResourceLocation id, FriendlyByteBuf buf) {
        CatoPayload payload = payload(id, buf);
        // Built once, so buf is drained once and each player gets the same bytes; an empty players
        // list still drains it.
        for (ServerPlayer player : players) PacketDistributor.sendToPlayer(player, payload);
    }

    private static CatoPayload payload(ResourceLocation id, FriendlyByteBuf buf) {
        return new CatoPayload(new CustomPacketPayload.Type<>(id), readAll(buf));
    }

    private static byte[] readAll(FriendlyByteBuf buf) {
        // Copies the readable bytes: 12 readable gives a 12-byte array and leaves buf with none.
        byte[] data = new byte[buf.readableBytes()];
        buf.readBytes(data);
        return data;
    }
}
