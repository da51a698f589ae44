/*
 * Binds annotated packet classes to a pluggable network platform and routes them both ways.
 * Registration records, per class, the id from its packet annotation and every method carrying a
 * handler annotation, storing the result in two static maps keyed by class and by id. A set
 * platform receives one receiver per recorded class; each incoming buffer is decoded into a new
 * packet object whose side-matching handlers are called reflectively. Outgoing packets are encoded
 * into a new buffer and handed to the platform under the id found for their class.
 */
package me.telnero.catoapi.network;

import io.netty.buffer.Unpooled;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.telnero.catoapi.CatoAPI_neoforge;
import me.telnero.catoapi.network.annotation.CatoPacket;
import me.telnero.catoapi.network.annotation.PacketHandler;
import me.telnero.catoapi.network.internal.PacketSerializer_neoforge;
import me.telnero.catoapi.network.platform.NetworkPlatform_neoforge;
import me.telnero.catoapi.utils.CatoResourceLocation_neoforge;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public class CatoNetwork_neoforge {

    private static NetworkPlatform_neoforge platform;

    /**
     * Registers receivers for all classes already recorded, which is why packets may be registered
     * before any platform exists. A null platform leaves registrations intact and makes all sends
     * return without effect; setting a platform again registers every receiver once more.
     */
    public static void setPlatform(NetworkPlatform_neoforge netPlatform) {
        platform = netPlatform;
        if (platform != null) {
            for (CatoPacketInfo_neoforge info : REGISTRATION_BY_CLASS.values()) {
                registerReceiverFor(info);
            }
        }
    }

    public static NetworkPlatform_neoforge getPlatform() {
        return platform;
    }

    /**
     * Holds one packet class's parsed id and its handler methods, listed in whatever order
     * getDeclaredMethods produced.
     */
    private static class CatoPacketInfo_neoforge {
        final Class<?> clazz;
        final CatoPacket annotation;
        final ResourceLocation id;
        final List<HandlerMethodInfo_neoforge> handlers = new ArrayList<>();

        CatoPacketInfo_neoforge(Class<?> clazz, CatoPacket annotation, ResourceLocation id) {
            this.clazz = clazz;
            this.annotation = annotation;
            this.id = id;
        }
    }

    private static class HandlerMethodInfo_neoforge {
        final Method method;
        final PacketHandler annotation;

        HandlerMethodInfo_neoforge(Method method, PacketHandler annotation) {
            this.method = method;
            this.annotation = annotation;
        }
    }

    private static final Map<Class<?>, CatoPacketInfo_neoforge> REGISTRATION_BY_CLASS = new HashMap<>();
    private static final Map<ResourceLocation, CatoPacketInfo_neoforge> REGISTRATION_BY_ID = new HashMap<>();

    /**
     * If any class lacks the packet annotation an exception stops the loop, leaving classes
     * processed before it registered and those after it untouched. Inherited methods are not
     * scanned, and recording a class twice overwrites its entries in both maps.
     */
    public static void register(Class<?>... packetClasses) {
        for (Class<?> clazz : packetClasses) {
            CatoPacket annotation = clazz.getAnnotation(CatoPacket.class);
            if (annotation == null) {
                throw new IllegalArgumentException("Class " + clazz.getName() + " missing @CatoPacket");
            }

            ResourceLocation loc = CatoResourceLocation_neoforge.parse(annotation.id()).getId();
            CatoPacketInfo_neoforge info = new CatoPacketInfo_neoforge(clazz, annotation, loc);

            for (Method m : clazz.getDeclaredMethods()) {
                PacketHandler handlerAnn = m.getAnnotation(PacketHandler.class);
                if (handlerAnn != null) {
                    // Needed so non-public handler methods can be called reflectively.
                    m.setAccessible(true);
                    info.handlers.add(new HandlerMethodInfo_neoforge(m, handlerAnn));
                }
            }

            REGISTRATION_BY_CLASS.put(clazz, info);
            REGISTRATION_BY_ID.put(loc, info);

            // Covers registrations made after setPlatform; earlier ones were handled when the
            // platform was set.
            if (platform != null) {
                registerReceiverFor(info);
            }
        }
    }

    private static void registerReceiverFor(CatoPacketInfo_neoforge info) {
        // The side passed on is CLIENT when the context reports a client, otherwise SERVER.
        platform.registerReceiver(info.id, info.annotation.target(), (buf, context) -> {
            Object packetInstance = PacketSerializer_neoforge.decode(buf, info.clazz);
            PacketTarget side = context.isClient() ? PacketTarget.CLIENT : PacketTarget.SERVER;
            invokeHandlers(info, side, packetInstance, context);
        });
    }

    /**
     * Handlers are filtered per side: one targeting CLIENT runs only for packets received on the
     * client, while BIDIRECTIONAL ones always run.
     */
    private static void invokeHandlers(CatoPacketInfo_neoforge info, PacketTarget side, Object packet, PacketContext_neoforge context) {
        for (HandlerMethodInfo_neoforge handlerInfo : info.handlers) {
            PacketTarget handlerTarget = handlerInfo.annotation.target();
            if (handlerTarget != PacketTarget.BIDIRECTIONAL && handlerTarget != side) continue;

            // Exceptions are caught per handler and logged with the packet id, so later handlers
            // are still invoked.
            try {
                Method m = handlerInfo.method;
                // Non-static handlers run on the decoded packet instance; static handlers are
                // invoked with no instance.
                Object targetInstance = Modifier.isStatic(m.getModifiers()) ? null : packet;
                
                // With one parameter, a context-typed parameter gets the context and anything else
                // gets the packet; with two, the first parameter's type decides whether the order
                // is context then packet or packet then context. Other counts are invoked with no
                // arguments.
                if (m.getParameterCount() == 1) {
                    Class<?> firstParamType = m.getParameterTypes()[0];
                    if (PacketContext_neoforge.class.isAssignableFrom(firstParamType)) {
                        m.invoke(targetInstance, context);
                    } else {
                        m.invoke(targetInstance, packet);
                    }
                } else if (m.getParameterCount() == 2) {
                    Class<?> firstParamType = m.getParameterTypes()[0];
                    if (PacketContext_neoforge.class.isAssignableFrom(firstParamType)) {
                        m.invoke(targetInstance, context, packet);
                    } else {
                        m.invoke(targetInstance, packet, context);
                    }
                } else {
                    m.invoke(targetInstance);
                }
            } catch (Exception e) {
                CatoAPI_neoforge.LOG.error("Error executing @PacketHandler for " + info.annotation.id(), e);
            }
        }
    }

    public static void sendToServer(Object packet) {
        // Returning first means a missing platform silently discards the packet without checking
        // it.
        if (platform == null) return;
        CatoPacketInfo_neoforge info = getInfo(packet);
        FriendlyByteBuf buf = createBuffer();
        PacketSerializer_neoforge.encode(buf, packet);
        platform.sendToServer(info.id, buf);
    }

    public static void sendToPlayer(ServerPlayer player, Object packet) {
        if (platform == null) return;
        CatoPacketInfo_neoforge info = getInfo(packet);
        FriendlyByteBuf buf = createBuffer();
        PacketSerializer_neoforge.encode(buf, packet);
        platform.sendToPlayer(player, info.id, buf);
    }

    public static void sendToAllPlayers(Iterable<ServerPlayer> players, Object packet) {
        if (platform == null) return;
        CatoPacketInfo_neoforge info = getInfo(packet);
        FriendlyByteBuf buf = createBuffer();
        PacketSerializer_neoforge.encode(buf, packet);
        platform.sendToAllPlayers(players, info.id, buf);
    }

    private static CatoPacketInfo_neoforge getInfo(Object packet) {
        if (packet == null) throw new IllegalArgumentException("Packet cannot be null");
        // Matches the exact runtime class only; an unregistered subclass of a registered packet
        // class is rejected.
        CatoPacketInfo_neoforge info = REGISTRATION_BY_CLASS.get(packet.getClass());
        if (info == null) {
            throw new IllegalStateException("Packet class " + packet.getClass().getName() + " not registered");
        }
        return info;
    }

    private static FriendlyByteBuf createBuffer() {
        // A new unpooled heap buffer is created per send.
        return new FriendlyByteBuf(Unpooled.buffer());
    }

}
