// Stand-in for Minecraft's registry access (class_5455, DynamicRegistryManager); the stand-ins read no registry.
package net.minecraft;

public class class_5455 {
    public static class_5455 method_40302(Object registries) { return new class_5455(); }
}
