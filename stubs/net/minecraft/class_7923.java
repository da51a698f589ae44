// Stand-in for Minecraft's built-in registries (class_7923, Registries); field_41167 is the registry of registries.
package net.minecraft;

public class class_7923 {
    public static final Object field_41167 = new Object();
}
