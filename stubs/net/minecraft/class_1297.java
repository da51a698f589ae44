// Stand-in for Minecraft's entity (class_1297, Entity): method_5805 is isAlive, method_5649 the squared distance to a point.
package net.minecraft;

public record class_1297(String name, class_243 pos, boolean method_5805) {
    public double method_5649(double x, double y, double z) {
        double dx = pos.method_10216() - x, dy = pos.method_10214() - y, dz = pos.method_10215() - z;
        return dx * dx + dy * dy + dz * dz;
    }
}
