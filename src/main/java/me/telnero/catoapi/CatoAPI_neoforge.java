/*
 * NeoForge mod for id catoapi. The constructor gives CatoNetwork_neoforge a
 * NeoForgeNetworkPlatform and subscribes that same instance to RegisterPayloadHandlersEvent on the
 * mod bus, so the receivers it collects before the event are the ones it registers.
 */
package me.telnero.catoapi;

import me.telnero.catoapi.network.CatoNetwork_neoforge;
import me.telnero.catoapi.network.platform.NeoForgeNetworkPlatform;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod("catoapi")
public class CatoAPI_neoforge {

    public static final Logger LOG = LoggerFactory.getLogger("CatoAPI");

    public CatoAPI_neoforge(IEventBus modEventBus) {
        NeoForgeNetworkPlatform platform = new NeoForgeNetworkPlatform();
        CatoNetwork_neoforge.setPlatform(platform);
        modEventBus.addListener(RegisterPayloadHandlersEvent.class, platform::onRegisterPayloadHandlers);
    }
}
