/*
 * Checks that config.json and the locale file are read at start, and the server config on start
 * and on reload, by editing each file between restarts and watching replies and selections. It
 * ends by writing broken files to confirm that the defaults hold.
 */
package com.midalia.regionguard;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

// Job 18: config.json, locale.json and the server config.
class SettingsJobTest extends ConsoleHarness {
    private static final String INCOMPLETE = "[alice] §cSelect both corners first (/rg pos1 and /rg pos2, or WorldEdit).";

    @Test
    void configLocaleAndServerConfig() throws Exception {
        // The first start writes all three files, and the stop lets them be edited.
        run();
        restart();
        editJson(CONFIG, c -> {
            c.addProperty("enableWorldEditBridge", false);
            c.addProperty("localeOverridesDenyMessage", false);
        });
        editJson("config/RegionGuard/locale.json", l -> l.addProperty("command.region_unknown", "&bNo region {id}!"));
        replace(TOML, "allowFallbackSelection = true", "allowFallbackSelection = false");
        // The edited locale entry is used, with its placeholder filled and its & code converted.
        expect("/rg info nothere", "[console] §bNo region nothere!");
        run("op alice", "alice //pos1", "alice tp 4 64 4", "alice //pos2", "alice /rg pos1", "alice tp 8 64 8", "alice /rg pos2");
        // The WorldEdit bridge and the /rg selection are both off, so neither pair of corners
        // counts.
        expect("alice /rg define a", INCOMPLETE);
        replace(TOML, "allowFallbackSelection = false", "allowFallbackSelection = true");
        run("reload");
        // After reload the /rg corners 4 64 4 to 8 64 8 are used.
        expect("alice /rg define a", "[alice] §aRegion a defined using the RegionGuard fallback selection.");
        assertTrue(run("/rg info a").get(0).contains("min=BlockPos{x=4, y=64, z=4}, max=BlockPos{x=8, y=64, z=8}"));
        run("alice /rg flag a build deny", "join bob 6 64 6");
        // With localeOverridesDenyMessage false, bob sees this text instead of the locale's deny
        // message.
        expect("bob break 6 64 6", "[bob actionbar] You cannot do that here.");
        restart();
        editJson(CONFIG, c -> {
            c.addProperty("enableWorldEditBridge", true);
            c.addProperty("createFallbackSelection", false);
        });
        run("op alice", "alice /rg pos1", "alice tp 4 64 4", "alice /rg pos2");
        // With createFallbackSelection false, /rg pos1 and pos2 form no selection.
        expect("alice /rg define b", INCOMPLETE);
        run("alice //pos1", "alice tp 0 64 0", "alice //pos2");
        // The WorldEdit corners, 4 64 4 and 0 64 0, now make the selection.
        expect("alice /rg define b", "[alice] §aRegion b defined using the WorldEdit selection.");
        restart();
        Files.writeString(file(CONFIG), "{ \"createFallbackSelection\": false,");
        Files.writeString(file("config/RegionGuard/locale.json"), "{ \"command.region_unknown\": [1] }");
        // A locale value that is an array fails to parse, so the default text is shown.
        expect("/rg info nothere", "[console] §cUnknown region: nothere.");
    }
}
