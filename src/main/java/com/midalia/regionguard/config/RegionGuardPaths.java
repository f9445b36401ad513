/*
 * Builds the mod's file paths, all inside a RegionGuard folder under the loader's config
 * directory.
 */
package com.midalia.regionguard.config;

import java.nio.file.Path;

import net.neoforged.fml.loading.FMLPaths;

public final class RegionGuardPaths {

    private RegionGuardPaths() {
    }

    public static Path configDirectory() {
        // Each call only resolves the path and creates nothing on disk.
        return FMLPaths.CONFIGDIR.get().resolve("RegionGuard");
    }

    public static Path localeFile() {
        return configDirectory().resolve("locale.json");
    }

    public static Path configFile() {
        return configDirectory().resolve("config.json");
    }
}
