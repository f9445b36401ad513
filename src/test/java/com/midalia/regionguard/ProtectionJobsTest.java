/*
 * Checks, through the console harness, what each region flag guards. Each test builds home from 0
 * 64 0 to 10 70 10 with alice as owner. It sets flags as alice, then drives bob, mobs, explosions,
 * fire, weather and spawns inside and outside the region, reading the outcome words, action-bar
 * messages and reported positions.
 */
package com.midalia.regionguard;

import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

// Jobs 9-17: what the region flags guard.
class ProtectionJobsTest extends ConsoleHarness {

    /**
     * block-break and block-place are guarded separately, and only inside the region.
     */
    @Test
    void blockBreakAndPlace() {
        home();
        flags("block-break deny");
        // The refusal is shown on bob's action bar with the locale's deny message.
        expect("bob break 5 64 5", "[bob actionbar] §cThis region is protected.", "break 5 64 5: denied");
        // block-break deny leaves placing alone, and 30 64 30 lies outside home.
        outcome("done", "bob place 5 64 5 minecraft:stone", "bob break 30 64 30");
        flags("block-place deny");
        outcome("denied", "bob place 6 64 6 minecraft:stone");
        outcome("done", "bob place 30 64 30 minecraft:stone");
    }

    /**
     * Placing by use, chest access, and lists of allowed and denied blocks each guard clicks on
     * blocks, with later flags narrowing earlier ones.
     */
    @Test
    void interactionUseChestsListsDoorsFramesAndBlockItems() {
        home();
        run("setblock 2 64 2 minecraft:lever", "setblock 3 64 3 minecraft:chest", "setblock 4 70 4 minecraft:oak_door",
                "setblock 4 71 4 minecraft:oak_door", "bob tp 5 64 5", "bob hold minecraft:item_frame");
        // bob holds an item frame, and with no flags set, using a block is done.
        outcome("done", "bob use 1 64 1");
        flags("block-place deny");
        // block-place deny now stops the frame from being placed by use.
        outcome("denied", "bob use 1 64 1");
        run("bob hold minecraft:painting");
        outcome("denied", "bob use 1 64 1 north");
        run("bob hold minecraft:stone");
        // Using a block item in the air is refused as a placement too.
        outcome("denied", "bob useitem");
        flags("chest-access deny");
        outcome("denied", "bob use 3 64 3");
        // chest-access deny stops the chest but not the lever.
        outcome("done", "bob use 2 64 2");
        flags("chest-access-allow minecraft:chest", "interact deny");
        // chest-access-allow for minecraft:chest opens the chest again. interact deny stops the
        // lever and the door's upper half at 4 71 4.
        outcome("done", "bob use 3 64 3");
        outcome("denied", "bob use 2 64 2", "bob use 4 71 4");
        flags("interact-allow minecraft:lever");
        // interact-allow for the lever lets it through despite interact deny.
        outcome("done", "bob use 2 64 2");
        flags("use deny", "interact-deny minecraft:chest");
        // With use deny and interact-deny for minecraft:chest set, the lever and the chest are
        // both refused despite their allow entries.
        outcome("denied", "bob use 2 64 2", "bob use 3 64 3");
    }

    @Test
    void entitiesAndHangingEntities() {
        home();
        run("bob tp 5 64 5");
        // The cow becomes #1 and the zombie #2; the later ids below are read in that same way.
        outcome("spawned", "spawn minecraft:cow 7 64 7", "spawn minecraft:zombie 8 64 8");
        flags("interact deny");
        // interact deny stops both interacting with and attacking entities.
        outcome("denied", "bob interact #1", "bob attack #2");
        flags("interact allow", "passive-entity-damage deny", "interact-deny minecraft:item");
        // passive-entity-damage deny stops attacks on the cow but not on the zombie. interact-deny
        // for minecraft:item does not cover the cow.
        outcome("denied", "bob attack #1");
        outcome("done", "bob interact #1", "bob attack #2");
        flags("block-place deny");
        run("alice tp 30 64 30");
        // With alice outside at 30 64 30, block-place deny stops an item frame from appearing in
        // home.
        outcome("denied", "spawn minecraft:item_frame 6 65 6");
        run("alice tp 8 64 8");
        flags("block-place allow", "block-break deny");
        outcome("spawned", "spawn minecraft:painting 6 65 6");
        // block-break deny guards the painting against both attack and interact.
        outcome("denied", "bob attack #4", "bob interact #4");
        flags("block-break allow");
        outcome("done", "bob attack #4");
        flags("block-place deny");
        // The same frame spawn that was refused earlier now succeeds while alice stands inside at
        // 8 64 8.
        outcome("spawned", "spawn minecraft:item_frame 6 65 6");
    }

    @Test
    void explosionsFireAndLightning() {
        home();
        flags("tnt deny");
        // tnt deny stops only TNT blasts, and only inside home.
        outcome("denied", "explode 5 64 5 tnt");
        outcome("done", "explode 5 64 5 creeper", "explode 5 64 5 other", "explode 30 64 30 tnt");
        flags("creeper-explosion deny", "other-explosion deny");
        outcome("denied", "explode 5 64 5 creeper", "explode 5 64 5 other");
        // Fire placed before fire-spread is set still burns.
        outcome("done", "setblock 3 65 3 minecraft:fire");
        flags("fire-spread deny");
        // Under fire-spread deny, both planks set at 4 65 3, beside the fire at 3 65 3, and new
        // fire at 6 65 6 are refused. Stone, and fire outside home, still pass.
        outcome("denied", "setblock 4 65 3 minecraft:oak_planks", "setblock 6 65 6 minecraft:fire");
        outcome("done", "setblock 8 65 8 minecraft:stone", "setblock 30 65 30 minecraft:fire");
        outcome("struck", "lightning 5 64 5");
        flags("thunder deny");
        // thunder deny stops lightning only inside home.
        outcome("denied", "lightning 5 64 5");
        outcome("struck", "lightning 30 64 30");
    }

    @Test
    void entryGreetingAndFarewell() {
        home();
        flags("entry deny", "greeting &aWelcome", "farewell Bye");
        // bob is refused entry and put back at 20 64 20.
        expect("bob tp 5 64 5", "[bob actionbar] §cYou may not enter this region.", "bob at 20.0 64.0 20.0");
        run("join carol 5 64 5");
        // carol joined inside; on the next tick she is pushed just past home's edge at x=0, to
        // x=-0.3.
        expect("tick", "carol at -0.3 64.0 5.0");
        run("alice tp 30 64 30");
        // The greeting's & code reaches alice as §a when she enters.
        expect("alice tp 5 64 5", "[alice] §aWelcome", "alice at 5.0 64.0 5.0");
        // The farewell has no code and is shown as typed when she leaves.
        expect("alice tp 30 64 30", "[alice] Bye");
    }

    @Test
    void mobSpawningMobEntryAndPhantoms() {
        home();
        run("alice tp 5 64 5");
        flags("mob-spawning deny");
        // The phantom at 0 90 0 is above home's top at y 70, yet it is refused while alice stands
        // inside.
        outcome("denied", "spawn minecraft:zombie 5 64 5", "spawn minecraft:phantom 0 90 0");
        // A zombie outside home, and one summoned by command, both still spawn.
        outcome("spawned", "spawn minecraft:zombie 20 64 20", "summon minecraft:zombie 5 64 5");
        run("alice tp 60 64 60");
        // With alice far away at 60 64 60, the same phantom spawn succeeds.
        outcome("spawned", "spawn minecraft:phantom 0 90 0");
        flags("mob-entry deny");
        // mob-entry deny holds mob #3 at its old spot when it tries to move into home.
        expect("move #3 5 64 5", "#3 at 20.0 64.0 20.0");
        run("alice /rg flag __global__ mob-entry deny");
        // Once __global__ denies mob entry too, a move anywhere removes the mob.
        expect("move #3 30 64 30", "#3 removed");
    }

    /**
     * Each player gets the weather of the region they stand in, while beacon effects reach only
     * players inside.
     */
    @Test
    void weatherAndBeaconPerRegion() {
        home();
        run("alice tp 30 64 30", "weather clear");
        flags("weather rain");
        expect("alice tp 5 64 5", "[alice weather] rain 1.0 thunder 0.0");
        // Outside home, alice sees the world's clear weather again.
        expect("alice tp 30 64 30", "[alice weather] rain 0.0 thunder 0.0");
        flags("weather storm");
        expect("alice tp 5 64 5", "[alice weather] rain 1.0 thunder 1.0");
        flags("weather sun");
        // weather sun takes effect on the next ticks without alice moving.
        expect("tick 20", "[alice weather] rain 0.0 thunder 0.0");
        flags("weather server", "thunder deny");
        expect("weather thunder", "[alice weather] rain 1.0 thunder 1.0");
        // weather server follows the world's thunderstorm, then thunder deny cuts the thunder on
        // the next ticks.
        expect("tick 20", "[alice weather] rain 1.0 thunder 0.0");
        flags("beacon speed 2");
        expect("tick 20", "[alice effect] minecraft:speed level 2");
        // bob stands outside at 20 64 20, so he gets no beacon effect.
        assertFalse(run("tick 40").stream().anyMatch(l -> l.startsWith("[bob effect]")));
    }

    @Test
    void pixelmonSpawnPlayerAndEntry() throws Exception {
        home();
        flags("pixelmon-spawn deny");
        outcome("denied", "spawn pixelmon:pixelmon 5 64 5");
        // pixelmon-spawn deny does not stop a spawn tied to alice.
        outcome("spawned", "spawn pixelmon:pixelmon 5 64 5 alice");
        flags("pixelmon-player deny");
        // pixelmon-player deny stops spawns tied to a player.
        outcome("denied", "spawn pixelmon:pixelmon 5 64 5 alice");
        flags("pixelmon-spawn allow", "pixelmon-entry deny");
        outcome("spawned", "spawn pixelmon:pixelmon 20 64 20");
        // pixelmon-entry deny holds mob #4 outside home.
        expect("move #4 5 64 5", "#4 at 20.0 64.0 20.0");
        restart();
        // config.json is read at start, so it is edited while the server is down; with compat off,
        // the spawn passes.
        replace(CONFIG, "\"enablePixelmonCompat\": true", "\"enablePixelmonCompat\": false");
        outcome("spawned", "spawn pixelmon:pixelmon 5 64 5");
        restart();
        replace(CONFIG, "\"enablePixelmonCompat\": false", "\"enablePixelmonCompat\": true");
        outcome("denied", "spawn pixelmon:pixelmon 5 64 5");
        // The server config is reread on reload, with no restart.
        replace(TOML, "enablePixelmonCompat = true", "enablePixelmonCompat = false");
        run("reload");
        outcome("spawned", "spawn pixelmon:pixelmon 5 64 5");
    }

    /**
     * A region's deny-message flag replaces the locale text; clearing it brings the locale text
     * back.
     */
    @Test
    void regionDenyMessageElseLocale() {
        home();
        flags("build deny", "deny-message &eGo away");
        expect("bob break 5 64 5", "[bob actionbar] §eGo away");
        run("alice /rg flag home clear deny-message");
        expect("bob break 5 64 5", "[bob actionbar] §cThis region is protected.");
    }
}
