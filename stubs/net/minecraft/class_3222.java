// Stand-in for Minecraft's server player (class_3222, ServerPlayerEntity).
package net.minecraft;

public class class_3222 {
}
