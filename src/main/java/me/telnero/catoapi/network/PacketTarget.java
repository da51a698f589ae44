/*
 * Side a packet or handler is for; BIDIRECTIONAL covers both.
 */
package me.telnero.catoapi.network;

public enum PacketTarget {
    CLIENT, SERVER, BIDIRECTIONAL
}
