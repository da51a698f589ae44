// Stand-in for Fabric API's ServerPlayNetworking: the server end of the in-process connection (see PayloadTypeRegistry).
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.class_3222;
import net.minecraft.class_8710;

public class ServerPlayNetworking {
    @SuppressWarnings("unchecked")
    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        PayloadTypeRegistry.receive(PayloadTypeRegistry.playC2S(), type, payload -> handler.receive((T) payload, new Context() {}));
        return true;
    }

    /**
     * This stub ignores player, unlike Fabric API, which sends only to that player.
     */
    public static void send(class_3222 player, class_8710 payload) {
        PayloadTypeRegistry.send(PayloadTypeRegistry.playS2C(), payload);
    }

    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
    }
}
