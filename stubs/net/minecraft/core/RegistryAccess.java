// Stand-in for Minecraft's RegistryAccess; the stand-ins read no registry.
package net.minecraft.core;

public class RegistryAccess {
    public static RegistryAccess fromRegistryOfRegistries(Object registries) { return new RegistryAccess(); }
}
