/*
 * Fabric-side contract that CatoNetwork.setPlatform takes: a receiver gets the raw packet buffer
 * and a PacketContext for its side, and each send takes an id and an already-encoded buffer.
 * FabricNetworkPlatform implements it.
 */
package me.telnero.catoapi.network.platform;

import java.util.function.BiConsumer;

import me.telnero.catoapi.network.PacketContext;
import me.telnero.catoapi.network.PacketTarget;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

public interface NetworkPlatform {
    void registerReceiver(class_2960 id, PacketTarget target, BiConsumer<class_2540, PacketContext> receiver);

    void sendToServer(class_2960 id, class_2540 buf);

    void sendToPlayer(class_3222 player, class_2960 id, class_2540 buf);

    void sendToAllPlayers(Iterable<class_3222> players, class_2960 id, class_2540 buf);
}
