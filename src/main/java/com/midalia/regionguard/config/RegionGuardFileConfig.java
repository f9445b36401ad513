/*
 * Keeps the mod's feature switches in a pretty-printed JSON file read with Gson. On the first call
 * the default values are written to the file, and the file is then read back into the Data that
 * data() returns. Any I/O or parse error keeps the values already held.
 */
package com.midalia.regionguard.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;

public final class RegionGuardFileConfig {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public static final class Data {
        public boolean createFallbackSelection = true;
        public boolean enableWorldEditBridge = true;
        public boolean enablePixelmonCompat = true;
        public boolean localeOverridesDenyMessage = true;
    }

    /**
     * This starts as the defaults, so data() returns usable values even before ensureLoaded runs.
     */
    private Data data = new Data();

    public void ensureLoaded() {
        try {
            Files.createDirectories(RegionGuardPaths.configDirectory());
            if (!Files.exists(RegionGuardPaths.configFile())) {
                try (Writer writer = Files.newBufferedWriter(RegionGuardPaths.configFile())) {
                    GSON.toJson(data, writer);
                }
            }
            try (Reader reader = Files.newBufferedReader(RegionGuardPaths.configFile())) {
                // Gson builds Data through its no-argument constructor, so keys missing from the
                // file keep their defaults. For example, a file holding only enablePixelmonCompat
                // false leaves the other three true.
                final Data loaded = GSON.fromJson(reader, Data.class);
                // fromJson returns null for an empty file, and in that case the current values are
                // kept.
                if (loaded != null) {
                    data = loaded;
                }
            }
        } catch (final IOException | JsonParseException ignored) {
            // Keep the current values.
        }
    }

    public Data data() {
        return data;
    }
}
