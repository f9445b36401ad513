package com.midalia.regionguard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import host.ConsoleServer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

// Drives the stand-in console server on a fresh game folder; a new server on the same folder is a restart.
abstract class ConsoleHarness {
    /**
     * All paths are relative to the temporary game folder.
     */
    static final String REGIONS = "world/regionguard/regions/minecraft_overworld.json";
    static final String CONFIG = "config/RegionGuard/config.json";
    static final String TOML = "world/serverconfig/regionguard-server.toml";

    @TempDir
    Path dir;
    private ConsoleServer console;
    private final List<String> out = new ArrayList<>();

    // Runs the lines (starting the server if needed) and returns what they printed.
    List<String> run(String... lines) {
        if (console == null) {
            // The server starts lazily, so files can be edited between restart() and the next run.
            console = new ConsoleServer(dir, out::add);
        }
        // Output is cleared on each call, and the copy keeps earlier results from changing on
        // later runs.
        out.clear();
        for (String line : lines) {
            console.run(line);
        }
        return List.copyOf(out);
    }

    // Runs one line and checks that each expected line was printed.
    void expect(String line, String... expected) {
        List<String> got = run(line);
        for (String e : expected) {
            // This checks membership only: order and extra lines are not checked.
            assertTrue(got.contains(e), () -> "'" + line + "' printed " + got + ", expected: " + e);
        }
    }

    // Checks that each action line ends in the outcome (done, denied, spawned, struck).
    void outcome(String expected, String... lines) {
        for (String line : lines) {
            List<String> got = run(line);
            // Takes the last outcome line; "break 5 64 5: denied" gives "denied". With none, the
            // whole output is compared, so the failure shows it.
            String result = got.stream().filter(l -> l.matches(".*: (done|denied|spawned|struck)"))
                    .map(l -> l.substring(l.lastIndexOf(": ") + 2)).reduce((a, b) -> b).orElse(String.valueOf(got));
            assertEquals(expected, result, () -> "'" + line + "' printed " + got);
        }
    }

    // alice (operator, owner) defines home from 0 64 0 to 10 70 10 and stands at its corner; bob waits at 20 64 20.
    void home() {
        run("op alice", "join bob 20 64 20", "alice /rg pos1", "alice tp 10 70 10", "alice /rg pos2");
        expect("alice /rg define home", "[alice] §aRegion home defined using the WorldEdit selection.");
    }

    // Sets flags on home as alice and checks each was accepted.
    void flags(String... specs) {
        for (String spec : specs) {
            List<String> got = run("alice /rg flag home " + spec);
            // A setting counts as accepted only if alice gets a green §a line.
            assertTrue(got.stream().anyMatch(l -> l.startsWith("[alice] §a")), () -> spec + " -> " + got);
        }
    }

    void restart() {
        // The next run() starts a new server on the same folder.
        console.stop();
        console = null;
    }

    @AfterEach
    void stopServer() {
        if (console != null) {
            console.stop();
        }
    }

    Path file(String relative) {
        return dir.resolve(relative);
    }

    String read(String relative) throws IOException {
        return Files.readString(file(relative));
    }

    void replace(String relative, String from, String to) throws IOException {
        String text = read(relative);
        assertTrue(text.contains(from), () -> relative + " lacks " + from);
        Files.writeString(file(relative), text.replace(from, to));
    }

    void editJson(String relative, Consumer<JsonObject> edit) throws IOException {
        JsonObject json = JsonParser.parseString(read(relative)).getAsJsonObject();
        edit.accept(json);
        // Writes compact JSON with no space after colons.
        Files.writeString(file(relative), json.toString());
    }

    void editRegion(String id, Consumer<JsonObject> edit) throws IOException {
        JsonElement regions = JsonParser.parseString(read(REGIONS));
        // The regions file is a JSON array. An id that matches nothing leaves the file unchanged
        // without failing.
        regions.getAsJsonArray().forEach(r -> {
            if (r.getAsJsonObject().get("id").getAsString().equals(id)) {
                edit.accept(r.getAsJsonObject());
            }
        });
        Files.writeString(file(REGIONS), regions.toString());
    }
}
