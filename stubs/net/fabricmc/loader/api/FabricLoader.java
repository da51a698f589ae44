// Stand-in for Fabric Loader's FabricLoader: the game runs as a client, which hosts its own server, unless the
// system property fabric.environment is SERVER, a dedicated server.
package net.fabricmc.loader.api;

import net.fabricmc.api.EnvType;

public class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    public static FabricLoader getInstance() { return INSTANCE; }

    public EnvType getEnvironmentType() { return EnvType.valueOf(System.getProperty("fabric.environment", "CLIENT")); }
}
