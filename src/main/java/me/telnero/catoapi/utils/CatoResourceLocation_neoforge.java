/*
 * Same wrapper over NeoForge's ResourceLocation: parse is the only way to build one, so each
 * instance holds whatever ResourceLocation.parse accepted, and toString returns that id's text.
 */
package me.telnero.catoapi.utils;

import net.minecraft.resources.ResourceLocation;

/** A "namespace:path" identifier */
public class CatoResourceLocation_neoforge {
    private final ResourceLocation id;

    private CatoResourceLocation_neoforge(ResourceLocation id) {
        this.id = id;
    }

    public static CatoResourceLocation_neoforge parse(String location) {
        return new CatoResourceLocation_neoforge(ResourceLocation.parse(location));
    }

    public ResourceLocation getId() { return id; }

    @Override
    public String toString() { return id.toString(); }
}
