// Stand-in for Minecraft's BuiltInRegistries; REGISTRY is the registry of registries.
package net.minecraft.core.registries;

public class BuiltInRegistries {
    public static final Object REGISTRY = new Object();
}
