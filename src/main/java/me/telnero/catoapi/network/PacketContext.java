package me.telnero.catoapi.network;

/** The side a packet was received on; a @PacketHandler may take it as a parameter. */
public record PacketContext(boolean isClient) {
}
