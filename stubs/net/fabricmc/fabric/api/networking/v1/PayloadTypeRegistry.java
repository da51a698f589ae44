// Stand-in for Fabric API's PayloadTypeRegistry. With ServerPlayNetworking and ClientPlayNetworking it is one
// in-process connection: a payload sent one way is encoded with the codec registered for that direction, decoded
// from those bytes, and handed to the receiver registered on the other side for its type.
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public class PayloadTypeRegistry<B> {
    private static final PayloadTypeRegistry<class_9129> C2S = new PayloadTypeRegistry<>(), S2C = new PayloadTypeRegistry<>();

    private final Map<class_8710.class_9154<?>, class_9139<? super B, ?>> codecs = new HashMap<>();
    private final Map<class_8710.class_9154<?>, Consumer<class_8710>> receivers = new HashMap<>();

    public static PayloadTypeRegistry<class_9129> playC2S() { return C2S; }

    public static PayloadTypeRegistry<class_9129> playS2C() { return S2C; }

    public <T extends class_8710> class_8710.class_9154<T> register(class_8710.class_9154<T> id, class_9139<? super B, T> codec) {
        codecs.put(id, codec);
        return id;
    }

    /** Where the receiving side keeps its receiver for a payload type */
    public static void receive(PayloadTypeRegistry<class_9129> direction, class_8710.class_9154<?> type, Consumer<class_8710> receiver) {
        direction.receivers.put(type, receiver);
    }

    /** Sends a payload across this direction */
    @SuppressWarnings("unchecked")
    public static void send(PayloadTypeRegistry<class_9129> direction, class_8710 payload) {
        class_9139<class_9129, class_8710> codec = (class_9139<class_9129, class_8710>) direction.codecs.get(payload.method_56479());
        if (codec == null) throw new IllegalArgumentException("Payload type " + payload.method_56479() + " is not registered for this direction");
        class_9129 buf = new class_9129(new class_2540(Unpooled.buffer()), null);
        codec.encode(buf, payload);
        class_8710 received = codec.decode(buf);
        Consumer<class_8710> receiver = direction.receivers.get(payload.method_56479());
        if (receiver != null) receiver.accept(received);
    }
}
