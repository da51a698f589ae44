package me.telnero.catoapi;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import me.telnero.catoapi.network.CatoNetwork_neoforge;
import me.telnero.catoapi.network.PacketContext_neoforge;
import me.telnero.catoapi.network.PacketTarget;
import me.telnero.catoapi.network.annotation.CatoPacket;
import me.telnero.catoapi.network.annotation.PacketHandler;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import org.junit.jupiter.api.Test;

class CatoAPI_neoforgeTest {

    static final List<String> calls = new ArrayList<>();

    @CatoPacket(id = "catoapi:neo_ping", target = PacketTarget.BIDIRECTIONAL)
    record Ping(String text) {
        @PacketHandler(target = PacketTarget.SERVER)
        static void server(Ping ping, PacketContext_neoforge context) { calls.add("server " + ping.text() + " " + context.isClient()); }

        @PacketHandler(target = PacketTarget.CLIENT)
        static void client(Ping ping, PacketContext_neoforge context) { calls.add("client " + ping.text() + " " + context.isClient()); }
    }

    @Test
    void deliversPacketsThroughTheRegisteredPayloadHandlers() {
        IEventBus modBus = new IEventBus();
        new CatoAPI_neoforge(modBus);
        CatoNetwork_neoforge.register(Ping.class);
        modBus.post(new RegisterPayloadHandlersEvent());

        CatoNetwork_neoforge.sendToServer(new Ping("up"));
        CatoNetwork_neoforge.sendToPlayer(new ServerPlayer(), new Ping("down"));
        assertEquals(List.of("server up false", "client down true"), calls);
    }
}
