/*
 * Fabric entrypoint: when the loader calls onInitialize, CatoNetwork is handed a
 * FabricNetworkPlatform, which the rest of the library uses on Fabric.
 */
package me.telnero.catoapi;

import me.telnero.catoapi.network.CatoNetwork;
import me.telnero.catoapi.network.platform.FabricNetworkPlatform;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CatoAPI implements ModInitializer {

    public static final Logger LOG = LoggerFactory.getLogger("CatoAPI");

    @Override
    public void onInitialize() {
        CatoNetwork.setPlatform(new FabricNetworkPlatform());
    }
}
