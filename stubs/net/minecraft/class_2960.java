// Stand-in for Minecraft's identifier (class_2960, Identifier): "namespace:path", "minecraft" when no namespace is given.
package net.minecraft;

public record class_2960(String namespace, String path) {
    /** Identifier.of(String) */
    public static class_2960 method_60654(String id) {
        int colon = id.indexOf(':');
        return colon < 0 ? new class_2960("minecraft", id) : new class_2960(id.substring(0, colon), id.substring(colon + 1));
    }

    @Override
    public String toString() { return namespace + ":" + path; }
}
