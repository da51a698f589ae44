// Stand-in for Minecraft's CompoundTag, holding text entries.
package net.minecraft.nbt;

import java.util.HashMap;

public class CompoundTag extends HashMap<String, String> {
}
