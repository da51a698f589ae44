// Stand-in for Minecraft's vector (class_243, Vec3d): method_10216, method_10214 and method_10215 give x, y and z.
package net.minecraft;

public record class_243(double method_10216, double method_10214, double method_10215) {
}
