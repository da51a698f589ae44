// Stand-in for Minecraft's NBT compound (class_2487, NbtCompound), holding text entries.
package net.minecraft;

import java.util.HashMap;

public class class_2487 extends HashMap<String, String> {
}
