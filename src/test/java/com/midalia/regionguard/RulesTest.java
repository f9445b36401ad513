/*
 * Checks the rules that the job tests rely on, through the console harness: how flag values are
 * parsed and refused, how build falls back over related flags, and how owners and members are
 * exempt. It also covers how overlapping regions are ranked by priority, how saved set flags
 * reload, how short and full mob ids match, and which commands are refused.
 */
package com.midalia.regionguard;

import org.junit.jupiter.api.Test;

// The rules, branches and refusals the jobs rest on.
class RulesTest extends ConsoleHarness {
    /**
     * The single refusal that every flag taking allow/deny or true/false gives for any other word.
     */
    private static final String BAD_BOOLEAN = "[alice] §cInvalid value: Expected allow/deny or true/false.";

    @Test
    void badFlagValuesAndNamesAreRefused() {
        home();
        expect("alice /rg flag home build maybe", BAD_BOOLEAN);
        // A mode word other than allow-only or deny-only gets the same allow/deny refusal.
        expect("alice /rg flag home mob-spawning sometimes zombie", BAD_BOOLEAN);
        expect("alice /rg flag home nosuch allow", "[alice] §cUnknown flag: nosuch.");
        expect("alice /rg flag home beacon speed 9", "[alice] §cInvalid value: Beacon flag format must be '<effect> <level>' with level 1-5.");
        // An unknown effect gets the same format message as a level out of 1-5.
        expect("alice /rg flag home beacon flying 2", "[alice] §cInvalid value: Beacon flag format must be '<effect> <level>' with level 1-5.");
        expect("alice /rg flag nothere build deny", "[alice] §cUnknown region: nothere.");
        // None of the refused values were stored.
        expect("alice /rg flag home list", "[alice] §cRegion home has no flags set.");
    }

    /**
     * build deny covers breaking, placing and using, until a more specific flag overrides it.
     */
    @Test
    void buildRelatedFlagsFallBackToBuild() {
        home();
        run("setblock 2 64 2 minecraft:lever");
        flags("build deny");
        outcome("denied", "bob break 5 64 5", "bob place 5 64 5 minecraft:stone", "bob use 2 64 2");
        flags("block-break allow");
        outcome("done", "bob break 5 64 5");
        // block-break allow reopens breaking only; placing still falls under build deny.
        outcome("denied", "bob place 5 64 5 minecraft:stone");
    }

    /**
     * Owners and members pass build deny and entry deny, while others are stopped.
     */
    @Test
    void ownersAndMembersPassBuildInteractionAndEntry() {
        home();
        run("setblock 2 64 2 minecraft:lever", "join carol 30 64 30", "alice /rg addmember home bob");
        flags("build deny", "entry deny");
        outcome("done", "alice break 5 64 5", "alice use 2 64 2", "bob break 5 64 5", "bob use 2 64 2");
        outcome("denied", "carol break 5 64 5", "carol use 2 64 2");
        expect("bob tp 5 64 5", "bob at 5.0 64.0 5.0");
        expect("carol tp 5 64 5", "carol at 30.0 64.0 30.0");
    }

    /**
     * inner and low share the box 2 64 2 to 4 66 4 inside home. Their priority is added to the
     * saved file while the server is down and loaded at the next start.
     */
    @Test
    void higherPriorityRegionWinsWhereRegionsOverlap() throws Exception {
        home();
        run("alice tp 2 64 2", "alice /rg pos1", "alice tp 4 66 4", "alice /rg pos2", "alice /rg define inner", "alice /rg define low",
                "alice /rg flag inner block-break deny", "alice /rg flag low block-break allow");
        flags("block-break allow");
        restart();
        editRegion("inner", r -> r.addProperty("priority", 5));
        editRegion("low", r -> r.addProperty("priority", 1));
        run("join bob 20 64 20");
        // At 3 64 3, inner (priority 5) denies over low (priority 1) and over home.
        outcome("denied", "bob break 3 64 3");
        // At 8 64 8, only home applies, and it allows.
        outcome("done", "bob break 8 64 8");
    }

    /**
     * A set flag saved as one comma-separated string loads as a set of entries, and adding an
     * entry it already holds keeps it once.
     */
    @Test
    void setFlagsComeBackFromStorageAsSets() throws Exception {
        home();
        run("alice /rg flag home mob-spawning allow-only minecraft:zombie");
        restart();
        editRegion("home", r -> r.getAsJsonObject("flags").addProperty("interact-deny", "minecraft:lever, minecraft:chest"));
        run("op alice", "join bob 20 64 20", "setblock 2 64 2 minecraft:lever", "setblock 3 64 3 minecraft:chest");
        // The saved allow-only zombie entry makes a creeper spawn fail.
        outcome("denied", "bob use 2 64 2", "bob use 3 64 3", "spawn minecraft:creeper 5 64 5");
        outcome("spawned", "spawn minecraft:zombie 5 64 5");
        run("alice /rg flag home interact-deny minecraft:lever");
        // The lever appears once, and chest is listed before it, not in stored order.
        expect("alice /rg flag home list", "[alice] §7- interact-deny: [minecraft:chest, minecraft:lever]",
                "[alice] §7- mob-spawning-allow-only: [minecraft:zombie]");
    }

    /**
     * An entry given as zombie matches minecraft:zombie, and the reverse, whether adding, clearing
     * or spawning.
     */
    @Test
    void mobListsMatchShortAndFullIds() {
        home();
        flags("mob-spawning allow-only zombie");
        outcome("spawned", "spawn minecraft:zombie 5 64 5");
        outcome("denied", "spawn minecraft:creeper 5 64 5");
        flags("mob-spawning deny-only minecraft:zombie");
        outcome("denied", "spawn minecraft:zombie 5 64 5");
        outcome("spawned", "spawn minecraft:creeper 5 64 5");
        // Clearing with the short id removes the entry that was stored with the full id.
        expect("alice /rg flag home clear mob-spawning deny-only zombie", "[alice] §aRemoved deny-only zombie from mob-spawning in home.");
        outcome("spawned", "spawn minecraft:zombie 5 64 5");
        // The combined name mob-spawning-deny-only is accepted as a flag name too.
        flags("mob-spawning-deny-only creeper");
        outcome("denied", "spawn minecraft:creeper 5 64 5");
    }

    @Test
    void commandRefusals() {
        home();
        expect("alice /rg addmember home nobody", "[alice] §cUnknown player: nobody.");
        // __global__ can be neither removed nor redefined.
        expect("alice /rg remove __global__", "[alice] The __global__ region is required and cannot be removed.");
        expect("alice /rg redefine __global__", "[alice] The __global__ region covers the whole world and cannot be redefined.");
        expect("alice /rg define home", "[alice] §cRegion home already exists.");
        // define needs a player, so the console is refused.
        expect("/rg define x", "[console] Only a player can use this command.");
        run("op bob", "bob /rg pos1");
        // One /rg corner alone is not a selection.
        expect("bob /rg define half", "[bob] §cSelect both corners first (/rg pos1 and /rg pos2, or WorldEdit).");
        expect("alice /rg list", "[alice] §6Regions: __global__, home");
    }
}
