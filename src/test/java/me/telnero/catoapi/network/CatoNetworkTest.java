package me.telnero.catoapi.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import me.telnero.catoapi.CatoAPI;
import me.telnero.catoapi.network.annotation.CatoPacket;
import me.telnero.catoapi.network.annotation.PacketHandler;

import net.minecraft.class_3222;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CatoNetworkTest {

    static final List<String> calls = new ArrayList<>();

    @CatoPacket(id = "catoapi:test_ping", target = PacketTarget.BIDIRECTIONAL)
    record Ping(String text) {
        @PacketHandler(target = PacketTarget.SERVER)
        void serverNoParameter() { calls.add("server none " + text); }

        @PacketHandler(target = PacketTarget.SERVER)
        static void serverPacket(Ping ping) { calls.add("server packet " + ping.text()); }

        @PacketHandler(target = PacketTarget.SERVER)
        static void serverFails() { throw new IllegalStateException("handler failure"); }

        @PacketHandler(target = PacketTarget.CLIENT)
        void clientContext(PacketContext context) { calls.add("client context " + text + " " + context.isClient()); }

        @PacketHandler(target = PacketTarget.CLIENT)
        static void clientContextPacket(PacketContext context, Ping ping) { calls.add("client context,packet " + ping.text() + " " + context.isClient()); }

        @PacketHandler(target = PacketTarget.BIDIRECTIONAL)
        void bothPacketContext(Ping ping, PacketContext context) { calls.add("both packet,context " + ping.text() + " " + context.isClient()); }
    }

    @CatoPacket(id = "catoapi:test_notice", target = PacketTarget.CLIENT)
    record Notice(String text) {}

    static class NotAPacket {}

    @BeforeAll
    static void start() {
        new CatoAPI().onInitialize();
        CatoNetwork.register(Ping.class);
    }

    @BeforeEach
    void clear() { calls.clear(); }

    @Test
    void deliversEachPacketToTheHandlersOfTheSideItReaches() {
        CatoNetwork.sendToServer(new Ping("up"));
        assertEquals(Set.of("server none up", "server packet up", "both packet,context up false"), Set.copyOf(calls));

        calls.clear();
        CatoNetwork.sendToPlayer(new class_3222(), new Ping("down"));
        assertEquals(Set.of("client context down true", "client context,packet down true", "both packet,context down true"), Set.copyOf(calls));
    }

    @Test
    void registersClientBoundPacketsOnADedicatedServer() {
        System.setProperty("fabric.environment", "SERVER");
        try {
            CatoNetwork.register(Notice.class);
            CatoNetwork.sendToPlayer(new class_3222(), new Notice("down"));
        } finally {
            System.clearProperty("fabric.environment");
        }
    }

    @Test
    void refusesUnknownPacketsAndLogsFailingHandlers() {
        assertThrows(IllegalArgumentException.class, () -> CatoNetwork.register(NotAPacket.class));
        assertThrows(IllegalStateException.class, () -> CatoNetwork.sendToServer(new NotAPacket()));

        PrintStream stderr = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            CatoNetwork.sendToServer(new Ping("up"));
        } finally {
            System.setErr(stderr);
        }
        assertTrue(log.toString().contains("Error executing @PacketHandler for catoapi:test_ping"), log.toString());
        assertEquals(3, calls.size());
    }
}
