/*
 * Maps the platform interface onto Fabric's payload API. registerReceiver builds a payload type
 * and a codec for an id, registers it client-to-server unless the target is CLIENT and
 * server-to-client unless it is SERVER, and wraps each arrival back into a packet buffer for the
 * receiver. Each send copies the readable bytes of the caller's buffer into a payload with a fresh
 * type for that id; the codec writes those bytes raw.
 */
package me.telnero.catoapi.network.platform;

import io.netty.buffer.Unpooled;

import java.util.function.BiConsumer;

import me.telnero.catoapi.network.PacketContext;
import me.telnero.catoapi.network.PacketTarget;

import net.fabricmc.api.EnvType;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** CatoNetwork on Fabric API's payload networking: one payload type per packet id, carrying the encoded bytes. */
public class FabricNetworkPlatform implements NetworkPlatform {

    private record CatoPayload(class_8710.class_9154<CatoPayload> type, byte[] data) implements class_8710 {
        @Override
        public class_8710.class_9154<CatoPayload> method_56479() { return type; }
    }

    @Override
    public void registerReceiver(class_2960 id, PacketTarget target, BiConsumer<class_2540, PacketContext> receiver) {
        class_8710.class_9154<CatoPayload> type = new class_8710.class_9154<>(id);
        class_9139<class_9129, CatoPayload> codec = new class_9139<>() {
            @Override
            public void encode(class_9129 buf, CatoPayload payload) { buf.writeBytes(payload.data()); }

            @Override
            public CatoPayload decode(class_9129 buf) { return new CatoPayload(type, readAll(buf)); }
        };

        if (target != PacketTarget.CLIENT) {
            PayloadTypeRegistry.playC2S().register(type, codec);
            ServerPlayNetworking.registerGlobalReceiver(type, (payload, context) ->
                    receiver.accept(new class_2540(Unpooled.wrappedBuffer(payload.data())), new PacketContext(false)));
        }
        if (target != PacketTarget.SERVER) {
            PayloadTypeRegistry.playS2C().register(type, codec);
            // A dedicated server only sends these; client networking exists on the client alone
            if (FabricLoader.getInstance().getEnvironmentType() == EnvType.CLIENT) {
                ClientPlayNetworking.registerGlobalReceiver(type, (payload, context) ->
                        receiver.accept(new class_2540(Unpooled.wrappedBuffer(payload.data())), new PacketContext(true)));
            }
        }
    }

    @Override
    public void sendToServer(class_2960 id, class_2540 buf) {
        // Reading drains buf, so after a send it has no readable bytes left and cannot be sent
        // again as is.
        ClientPlayNetworking.send(payload(id, buf));
    }

    @Override
    public void sendToPlayer(class_3222 player, class_2960 id, class_2540 buf) {
        ServerPlayNetworking.send(player, payload(id, buf));
    }

    @Override
    public void sendToAllPlayers(Iterable<class_3222> players, class_2960 id, class_2540 buf) {
        // Built once, so buf is drained once and every player gets the same bytes; an empty
        // players list still drains it.
        CatoPayload payload = payload(id, buf);
        for (class_3222 player : players) ServerPlayNetworking.send(player, payload);
    }

    private static CatoPayload payload(class_2960 id, class_2540 buf) {
        return new CatoPayload(new class_8710.class_9154<>(id), readAll(buf));
    }

    private static byte[] readAll(class_2540 buf) {
        // Copies from reader index to writer index: a buffer with 12 readable bytes gives a
        // 12-byte array and leaves 0.
        byte[] data = new byte[buf.readableBytes()];
        buf.readBytes(data);
        return data;
    }
}
