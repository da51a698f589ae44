// A mod that depends on CatoAPI, started by the Fabric Loader stand-in after CatoAPI's own entrypoint (see README).
// It sends a packet each way on Fabric and on NeoForge, sets off two explosions and checks a Spigot plugin's licence.
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import me.telnero.catoapi.CatoAPI_neoforge;
import me.telnero.catoapi.event.EventResult;
import me.telnero.catoapi.event.types.common.ExplosionEvent;
import me.telnero.catoapi.network.CatoNetwork;
import me.telnero.catoapi.network.CatoNetwork_neoforge;
import me.telnero.catoapi.network.PacketContext;
import me.telnero.catoapi.network.PacketContext_neoforge;
import me.telnero.catoapi.network.PacketTarget;
import me.telnero.catoapi.network.annotation.CatoPacket;
import me.telnero.catoapi.network.annotation.PacketHandler;
import me.telnero.catoapi.spigot.license.CatoLicense;

import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_9892;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public class ExampleMod {

    /**
     * Greeting is accepted on both sides and carries a string, an int and a string list. Its two
     * handlers show both forms: a static method given the packet as a parameter, and an instance
     * method whose packet is this.
     */
    @CatoPacket(id = "examplemod:greeting", target = PacketTarget.BIDIRECTIONAL)
    public record Greeting(String text, int count, List<String> tags) {
        @PacketHandler(target = PacketTarget.SERVER)
        static void onServer(Greeting greeting, PacketContext context) {
            System.out.println("  Fabric server handler got " + greeting + ", isClient=" + context.isClient());
        }

        @PacketHandler(target = PacketTarget.CLIENT)
        void onClient(PacketContext context) {
            System.out.println("  Fabric client handler got " + this + ", isClient=" + context.isClient());
        }
    }

    @CatoPacket(id = "examplemod:neo_greeting", target = PacketTarget.BIDIRECTIONAL)
    public record NeoGreeting(String text, int count) {
        /**
         * One BIDIRECTIONAL handler serves both sides and tells them apart by context.isClient();
         * here the context comes before the packet.
         */
        @PacketHandler(target = PacketTarget.BIDIRECTIONAL)
        static void onEitherSide(PacketContext_neoforge context, NeoGreeting greeting) {
            System.out.println("  NeoForge " + (context.isClient() ? "client" : "server") + " handler got " + greeting);
        }
    }

    public static void main(String[] args) throws Exception {
        System.out.println("Fabric (CatoAPI.onInitialize has run):");
        // Registration relies on the platform that CatoAPI.onInitialize sets, as the first printed
        // line states, and comes before any Greeting is sent.
        CatoNetwork.register(Greeting.class);
        System.out.println(" to the server:");
        CatoNetwork.sendToServer(new Greeting("hello server", 1, List.of("a", "b")));
        System.out.println(" to one player:");
        CatoNetwork.sendToPlayer(new class_3222(), new Greeting("hello player", 2, List.of()));
        System.out.println(" to two players:");
        CatoNetwork.sendToAllPlayers(List.of(new class_3222(), new class_3222()), new Greeting("hello all", 3, List.of("c")));

        System.out.println("Explosions:");
        // Returns INTERRUPT for any method_55107() value above 5; since PRE stops at the first
        // interrupting result, later PRE listeners are then skipped.
        ExplosionEvent.PRE.register((world, explosion) -> explosion.method_55107() > 5 ? EventResult.INTERRUPT : EventResult.PASS);
        ExplosionEvent.DETONATE.register((world, explosion, entities) -> System.out.println("  DETONATE got " + entities.stream().map(class_1297::name).toList()));
        // The entities lie at distances 1, about 2.2 and 40 from the origin and differ in the
        // third constructor flag, so the DETONATE line shows which ones a blast keeps.
        class_3218 world = new class_3218(List.of(
                new class_1297("zombie nearby", new class_243(2, 0, 1), true),
                new class_1297("skeleton far away", new class_243(40, 0, 0), true),
                new class_1297("dead creeper nearby", new class_243(0, 1, 0), false)));
        // The two blasts differ only in the last constructor argument, 4 and 8, one on each side
        // of the listener's threshold of 5.
        System.out.println("  power 4 returned " + new class_9892(world, new class_243(0, 0, 0), 4).method_61737());
        System.out.println("  power 8 returned " + new class_9892(world, new class_243(0, 0, 0), 8).method_61737());

        System.out.println("NeoForge:");
        IEventBus modBus = new IEventBus();
        // Sets the NeoForge platform and subscribes it to this bus.
        new CatoAPI_neoforge(modBus);
        CatoNetwork_neoforge.register(NeoGreeting.class);
        // NeoGreeting is registered before this post because NeoForgeNetworkPlatform registers
        // only the receivers it already holds when RegisterPayloadHandlersEvent arrives.
        modBus.post(new RegisterPayloadHandlersEvent());
        System.out.println(" to the server:");
        CatoNetwork_neoforge.sendToServer(new NeoGreeting("hello server", 1));
        System.out.println(" to one player:");
        CatoNetwork_neoforge.sendToPlayer(new ServerPlayer(), new NeoGreeting("hello player", 2));
        System.out.println(" to two players:");
        CatoNetwork_neoforge.sendToAllPlayers(List.of(new ServerPlayer(), new ServerPlayer()), new NeoGreeting("hello all", 3));

        System.out.println("Spigot licence:");
        // A fresh folder means the first reload finds no license.json; Files.readString below
        // would throw if that reload had not written one.
        Path folder = Files.createTempDirectory("examplemod");
        CatoLicense license = new CatoLicense(folder.toString(), "examplemod");
        license.reload();
        // Runs of whitespace collapse to single spaces so the file prints on one line.
        System.out.println("  license.json: " + Files.readString(folder.resolve("license.json")).replaceAll("\\s+", " ") + ", valid=" + license.isValid());
        // Overwriting the file with a key and reloading again shows how license and isValid()
        // change once a key is present.
        Files.writeString(folder.resolve("license.json"), "{\"license\": \"EXAMPLE-KEY-1234\"}");
        license.reload();
        System.out.println("  with a key: license=" + license.license + ", valid=" + license.isValid());
    }
}
