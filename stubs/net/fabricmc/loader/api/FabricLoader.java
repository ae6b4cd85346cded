// Stand-in for Fabric Loader's FabricLoader: the other mods present are listed, comma-separated, in the system property fabric.mods.
package net.fabricmc.loader.api;

import java.util.Arrays;

public interface FabricLoader {
    static FabricLoader getInstance() {
        return id -> Arrays.asList(System.getProperty("fabric.mods", "").split(",")).contains(id);
    }

    boolean isModLoaded(String id);
}
