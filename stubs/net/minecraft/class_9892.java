// Stand-in for Minecraft's server explosion (class_9892, ExplosionImpl): method_61737 sets it off and returns a count above zero.
package net.minecraft;

public class class_9892 {
    private final class_3218 field_52622;
    private final class_243 field_52623;
    private final float field_52625;

    public class_9892(class_3218 world, class_243 center, float power) {
        this.field_52622 = world;
        this.field_52623 = center;
        this.field_52625 = power;
    }

    /** getPower */
    public float method_55107() {
        return field_52625;
    }

    /** explode: the number of blocks the blast reaches */
    public int method_61737() {
        // Breaks nothing here: power 2.5 gives round(6.25) = 6.
        return Math.max(1, Math.round(field_52625 * field_52625));
    }
}
