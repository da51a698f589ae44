/*
 * Dispatches annotated packet classes over a pluggable network platform. register caches each
 * class's packet annotation and handler-annotated methods in static maps, and once a platform is
 * set every cached class gets a receiver that decodes incoming buffers and invokes the matching
 * handlers by reflection. Senders find the packet's id by its runtime class, encode it into a
 * fresh buffer and pass both to the platform.
 */
package me.telnero.catoapi.network;

import io.netty.buffer.Unpooled;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.telnero.catoapi.CatoAPI;
import me.telnero.catoapi.network.annotation.CatoPacket;
import me.telnero.catoapi.network.annotation.PacketHandler;
import me.telnero.catoapi.network.internal.PacketSerializer;
import me.telnero.catoapi.network.platform.NetworkPlatform;
import me.telnero.catoapi.utils.CatoResourceLocation;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

public class CatoNetwork {

    private static NetworkPlatform platform;

    /**
     * Hooks up receivers for everything registered so far, so register and setPlatform may run in
     * either order. Passing null keeps the maps but turns every send into a silent no-op; calling
     * it again registers all receivers anew with the new platform.
     */
    public static void setPlatform(NetworkPlatform netPlatform) {
        platform = netPlatform;
        if (platform != null) {
            for (CatoPacketInfo info : REGISTRATION_BY_CLASS.values()) {
                registerReceiverFor(info);
            }
        }
    }

    public static NetworkPlatform getPlatform() {
        return platform;
    }

    /**
     * Per-class cache of the parsed id and the handler methods, kept in the order
     * getDeclaredMethods returned them, which reflection does not fix.
     */
    private static class CatoPacketInfo {
        final Class<?> clazz;
        final CatoPacket annotation;
        final class_2960 id;
        final List<HandlerMethodInfo> handlers = new ArrayList<>();

        CatoPacketInfo(Class<?> clazz, CatoPacket annotation, class_2960 id) {
            this.clazz = clazz;
            this.annotation = annotation;
            this.id = id;
        }
    }

    private static class HandlerMethodInfo {
        final Method method;
        final PacketHandler annotation;

        HandlerMethodInfo(Method method, PacketHandler annotation) {
            this.method = method;
            this.annotation = annotation;
        }
    }

    private static final Map<Class<?>, CatoPacketInfo> REGISTRATION_BY_CLASS = new HashMap<>();
    private static final Map<class_2960, CatoPacketInfo> REGISTRATION_BY_ID = new HashMap<>();

    /**
     * A class lacking the annotation throws mid-loop, so classes earlier in the same call stay
     * registered and later ones are skipped. Only methods declared on the class itself are
     * scanned, not inherited ones, and re-registering a class replaces both map entries.
     */
    public static void register(Class<?>... packetClasses) {
        for (Class<?> clazz : packetClasses) {
            CatoPacket annotation = clazz.getAnnotation(CatoPacket.class);
            if (annotation == null) {
                throw new IllegalArgumentException("Class " + clazz.getName() + " missing @CatoPacket");
            }

            class_2960 loc = CatoResourceLocation.parse(annotation.id()).getId();
            CatoPacketInfo info = new CatoPacketInfo(clazz, annotation, loc);

            for (Method m : clazz.getDeclaredMethods()) {
                PacketHandler handlerAnn = m.getAnnotation(PacketHandler.class);
                if (handlerAnn != null) {
                    // Lets private handler methods be invoked later through reflection.
                    m.setAccessible(true);
                    info.handlers.add(new HandlerMethodInfo(m, handlerAnn));
                }
            }

            REGISTRATION_BY_CLASS.put(clazz, info);
            REGISTRATION_BY_ID.put(loc, info);

            // If the platform is already set, register immediately
            if (platform != null) {
                registerReceiverFor(info);
            }
        }
    }

    private static void registerReceiverFor(CatoPacketInfo info) {
        // Runs per received buffer: a new packet instance is decoded, and the side is CLIENT or
        // SERVER according to the context.
        platform.registerReceiver(info.id, info.annotation.target(), (buf, context) -> {
            Object packetInstance = PacketSerializer.decode(buf, info.clazz);
            // Determine target based on side (client or server)
            PacketTarget side = context.isClient() ? PacketTarget.CLIENT : PacketTarget.SERVER;
            invokeHandlers(info, side, packetInstance, context);
        });
    }

    /**
     * A handler runs only when its target is BIDIRECTIONAL or equals the receiving side; a SERVER
     * handler is skipped for a packet arriving on the client.
     */
    private static void invokeHandlers(CatoPacketInfo info, PacketTarget side, Object packet, PacketContext context) {
        for (HandlerMethodInfo handlerInfo : info.handlers) {
            PacketTarget handlerTarget = handlerInfo.annotation.target();
            if (handlerTarget != PacketTarget.BIDIRECTIONAL && handlerTarget != side) continue;

            // Each handler has its own try, so a failing one is logged and the rest still run.
            try {
                Method m = handlerInfo.method;
                // Instance handlers are called on the decoded packet itself; static ones get a
                // null receiver.
                Object targetInstance = Modifier.isStatic(m.getModifiers()) ? null : packet;
                
                // Arguments follow parameter count and first parameter type: a context-typed first
                // parameter receives the context, otherwise the packet, and with two parameters
                // the other value fills the second slot.
                if (m.getParameterCount() == 1) {
                    Class<?> firstParamType = m.getParameterTypes()[0];
                    if (PacketContext.class.isAssignableFrom(firstParamType)) {
                        m.invoke(targetInstance, context);
                    } else {
                        m.invoke(targetInstance, packet);
                    }
                } else if (m.getParameterCount() == 2) {
                    Class<?> firstParamType = m.getParameterTypes()[0];
                    if (PacketContext.class.isAssignableFrom(firstParamType)) {
                        m.invoke(targetInstance, context, packet);
                    } else {
                        m.invoke(targetInstance, packet, context);
                    }
                } else {
                    m.invoke(targetInstance);
                }
            } catch (Exception e) {
                CatoAPI.LOG.error("Error executing @PacketHandler for " + info.annotation.id(), e);
            }
        }
    }

    // --- Public Senders ---

    public static void sendToServer(Object packet) {
        // The platform check comes before validation, so with no platform even a null or
        // unregistered packet raises nothing.
        if (platform == null) return;
        CatoPacketInfo info = getInfo(packet);
        class_2540 buf = createBuffer();
        PacketSerializer.encode(buf, packet);
        platform.sendToServer(info.id, buf);
    }

    public static void sendToPlayer(class_3222 player, Object packet) {
        if (platform == null) return;
        CatoPacketInfo info = getInfo(packet);
        class_2540 buf = createBuffer();
        PacketSerializer.encode(buf, packet);
        platform.sendToPlayer(player, info.id, buf);
    }

    public static void sendToAllPlayers(Iterable<class_3222> players, Object packet) {
        if (platform == null) return;
        CatoPacketInfo info = getInfo(packet);
        class_2540 buf = createBuffer();
        PacketSerializer.encode(buf, packet);
        platform.sendToAllPlayers(players, info.id, buf);
    }

    // --- Internal Helpers ---

    private static CatoPacketInfo getInfo(Object packet) {
        // Lookup uses the exact runtime class, so a subclass of a registered packet fails unless
        // registered itself.
        if (packet == null) throw new IllegalArgumentException("Packet cannot be null");
        CatoPacketInfo info = REGISTRATION_BY_CLASS.get(packet.getClass());
        if (info == null) {
            throw new IllegalStateException("Packet class " + packet.getClass().getName() + " not registered");
        }
        return info;
    }

    private static class_2540 createBuffer() {
        // Each send gets its own unpooled, growable heap buffer.
        return new class_2540(Unpooled.buffer());
    }

}
