// Stand-in for Minecraft's bounding box (class_238, Box), from two corners.
package net.minecraft;

public record class_238(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
    boolean contains(class_243 pos) {
        return pos.method_10216() >= minX && pos.method_10216() <= maxX && pos.method_10214() >= minY
                && pos.method_10214() <= maxY && pos.method_10215() >= minZ && pos.method_10215() <= maxZ;
    }
}
