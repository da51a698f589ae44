// Stand-in for Fabric API's ClientPlayNetworking: the client end of the in-process connection (see PayloadTypeRegistry).
// A dedicated server has no client classes, so registering a receiver there fails as loading them would.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.api.EnvType;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_8710;

public class ClientPlayNetworking {
    @SuppressWarnings("unchecked")
    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        if (FabricLoader.getInstance().getEnvironmentType() == EnvType.SERVER) throw new NoClassDefFoundError("client networking on a dedicated server");
        PayloadTypeRegistry.receive(PayloadTypeRegistry.playS2C(), type, payload -> handler.receive((T) payload, new Context() {}));
        return true;
    }

    public static void send(class_8710 payload) {
        PayloadTypeRegistry.send(PayloadTypeRegistry.playC2S(), payload);
    }

    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
    }
}
