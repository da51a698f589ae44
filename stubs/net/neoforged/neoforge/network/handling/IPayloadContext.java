// Stand-in for NeoForge's IPayloadContext: only the direction the payload came.
package net.neoforged.neoforge.network.handling;

import net.minecraft.network.protocol.PacketFlow;

public interface IPayloadContext {
    PacketFlow flow();
}
