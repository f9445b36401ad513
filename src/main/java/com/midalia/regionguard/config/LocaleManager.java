/*
 * Keeps message texts by key. ensureLoaded reads the bundled defaults from the classpath. When the
 * config locale file is absent, it writes those defaults to it. It then lays the file's entries
 * over the defaults. get, format and component all read that one map, so each key comes back
 * unchanged until ensureLoaded has filled it. format swaps {name} placeholders, and component
 * turns & codes into section-sign codes before wrapping the text as a chat component.
 */
package com.midalia.regionguard.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;

public final class LocaleManager {

    /**
     * Disabling HTML escaping keeps & and = as typed in the saved file, so its colour codes stay
     * readable and editable.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    /**
     * A LinkedHashMap keeps the keys in resource order when the defaults are written out.
     */
    private static final Type MESSAGES = new TypeToken<LinkedHashMap<String, String>>() {}.getType();
    private static final String DEFAULTS = "/assets/regionguard/locale.json";

    private final Map<String, String> messages = new LinkedHashMap<>();

    public void ensureLoaded() {
        try (Reader reader = new InputStreamReader(LocaleManager.class.getResourceAsStream(DEFAULTS), StandardCharsets.UTF_8)) {
            // Defaults go in first, so keys that the user file lacks still resolve.
            messages.putAll(GSON.fromJson(reader, MESSAGES));
            Files.createDirectories(RegionGuardPaths.configDirectory());
            // The file is written only when absent, so edits to an existing file survive restarts.
            if (!Files.exists(RegionGuardPaths.localeFile())) {
                try (Writer writer = Files.newBufferedWriter(RegionGuardPaths.localeFile())) {
                    GSON.toJson(messages, MESSAGES, writer);
                }
            }
            try (Reader fileReader = Files.newBufferedReader(RegionGuardPaths.localeFile())) {
                final Map<String, String> loaded = GSON.fromJson(fileReader, MESSAGES);
                // Gson gives null for an empty file, and putAll would throw on it.
                if (loaded != null) {
                    messages.putAll(loaded);
                }
            }
        } catch (final IOException | JsonParseException ignored) {
            // Keep the messages read so far.
        }
    }

    public String get(final String key) {
        // A missing key comes back as itself: get("nosuch") gives "nosuch".
        return messages.getOrDefault(key, key);
    }

    public String format(final String key, final Map<String, String> values) {
        String text = get(key);
        for (final Map.Entry<String, String> entry : values.entrySet()) {
            // Entries are applied in map order, and each replaces every occurrence: "Region {id}
            // removed." with id=home gives "Region home removed.". If a value holds a later key's
            // placeholder, that placeholder is replaced too.
            text = text.replace("{" + entry.getKey() + "}", entry.getValue());
        }
        return text;
    }

    public Component component(final String key, final Map<String, String> values) {
        return legacyComponent(format(key, values));
    }

    // Turns & colour and format codes into the section-sign codes that Minecraft shows.
    public Component legacyComponent(final String text) {
        // Only 0-9, a-f, k-o and r, in either case, are converted: "&cHi &zyou" becomes "§cHi
        // &zyou".
        return Component.literal(text.replaceAll("&([0-9a-fA-Fk-oK-OrR])", "\u00a7$1"));
    }
}
