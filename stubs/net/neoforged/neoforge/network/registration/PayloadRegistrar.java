// Stand-in for NeoForge's PayloadRegistrar. With PacketDistributor it is one in-process connection: a payload
// sent one way is encoded with the codec registered for that direction, decoded from those bytes, and handed
// to the handler registered with it.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.Unpooled;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    private record Registration<T>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
    }

    private static final Map<PacketFlow, Map<CustomPacketPayload.Type<?>, Registration<?>>> REGISTERED = new EnumMap<>(PacketFlow.class);

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return register(PacketFlow.SERVERBOUND, type, new Registration<>(codec, handler));
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return register(PacketFlow.CLIENTBOUND, type, new Registration<>(codec, handler));
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playBidirectional(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        playToServer(type, codec, handler);
        return playToClient(type, codec, handler);
    }

    private PayloadRegistrar register(PacketFlow flow, CustomPacketPayload.Type<?> type, Registration<?> registration) {
        REGISTERED.computeIfAbsent(flow, f -> new HashMap<>()).put(type, registration);
        return this;
    }

    /** Sends a payload in the given direction */
    @SuppressWarnings("unchecked")
    public static void send(PacketFlow flow, CustomPacketPayload payload) {
        // NeoForge's registrar has no such method; here sending encodes with the codec registered
        // for that direction and type, decodes from the same bytes and calls the handler at once
        // on the calling thread.
        Registration<CustomPacketPayload> registration = (Registration<CustomPacketPayload>) REGISTERED.getOrDefault(flow, Map.of()).get(payload.type());
        if (registration == null) throw new IllegalStateException("Payload type " + payload.type() + " is not registered for " + flow);
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(new FriendlyByteBuf(Unpooled.buffer()), null);
        registration.codec().encode(buf, payload);
        registration.handler().handle(registration.codec().decode(buf), () -> flow);
    }
}
