// Stand-in for Minecraft's registry packet buffer (class_9129, RegistryByteBuf): shares the given buffer's bytes and indices.
package net.minecraft;

public class class_9129 extends class_2540 {
    /**
     * The registries are dropped here; Minecraft keeps them for codecs.
     */
    public class_9129(class_2540 buf, class_5455 registries) { super(buf.source); }
}
