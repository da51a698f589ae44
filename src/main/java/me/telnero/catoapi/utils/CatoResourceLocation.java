/*
 * Wraps an identifier parsed by class_2960.method_60654; parse is the only way to build one, and
 * toString gives the wrapped id's text.
 */
package me.telnero.catoapi.utils;

import net.minecraft.class_2960;

/** A "namespace:path" identifier */
public class CatoResourceLocation {
    private final class_2960 id;

    private CatoResourceLocation(class_2960 id) {
        this.id = id;
    }

    public static CatoResourceLocation parse(String location) {
        return new CatoResourceLocation(class_2960.method_60654(location));
    }

    public class_2960 getId() { return id; }

    @Override
    public String toString() { return id.toString(); }
}
