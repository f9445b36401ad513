/*
 * Drives the /rg commands end to end through the console harness. Each test gets a fresh temporary
 * game folder, sends player and console lines, then checks printed replies, saved files and action
 * outcomes. Together the tests cover the files written on first start, region state that must
 * survive a restart, corner selection through both the /rg and the WorldEdit commands, and the
 * region lifecycle. They also cover owner and member edits, flag values, tab completion and the
 * operator requirement.
 */
package com.midalia.regionguard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

import org.junit.jupiter.api.Test;

// Jobs 1-8: start, storage, selection and the /rg commands.
class CommandJobsTest extends ConsoleHarness {

    /**
     * A first start on an empty folder must create the locale, config and server config files and
     * answer /rg with only __global__ listed.
     */
    @Test
    void startWritesSettingsAndRegistersCommands() throws Exception {
        expect("/rg list", "[console] §6Regions: __global__");
        // The & code must appear as written, not escaped, in the saved locale file.
        assertTrue(read("config/RegionGuard/locale.json").contains("\"protection.deny_message\": \"&cThis region is protected.\""));
        // Counts the config.json entries whose value reads as true; exactly four must.
        assertEquals(4, JsonParser.parseString(read(CONFIG)).getAsJsonObject().entrySet().stream()
                .filter(e -> e.getValue().getAsBoolean()).count());
        assertTrue(read(TOML).contains("allowFallbackSelection = true"));
    }

    /**
     * Region bounds, flags, owners and members must be saved on stop and loaded on the next start.
     */
    @Test
    void regionsFlagsOwnersAndMembersComeBackAfterRestart() throws Exception {
        // With no lines, run only starts the server, so that the regions file exists.
        run();
        assertTrue(read(REGIONS).contains("\"id\": \"__global__\""));
        home();
        run("alice /rg addmember home bob");
        flags("interact-deny minecraft:lever", "build deny", "entry deny");
        // Deleting the saved file proves that stopping the server writes it anew, rather than the
        // test reading an old copy.
        Files.delete(file(REGIONS));
        restart();
        assertTrue(read(REGIONS).contains("\"interact-deny\""), "stop saves every level");
        // Editing while the server is down makes the next start load a beacon flag stored as a
        // JSON array.
        editRegion("home", r -> r.getAsJsonObject("flags").add("beacon-buffs", JsonParser.parseString("[\"speed:2\"]")));
        // Operator status and players are set up again on the new server.
        run("op alice", "join bob 20 64 20", "join carol 30 64 30");
        String info = run("/rg info home").get(0);
        // bob still counts as a member, and entry=false reflects the saved entry deny flag.
        assertTrue(info.contains("owners=1, members=1, entry=false") && info.contains("beacon=[speed:2]"), info);
        expect("alice /rg flag home clear interact-deny minecraft:lever", "[alice] §aRemoved minecraft:lever from interact-deny in home.");
        // Under the saved build deny, owner alice and member bob may still break, while carol, who
        // is neither, is refused.
        outcome("done", "alice break 5 64 5", "bob break 5 64 5");
        outcome("denied", "carol break 5 64 5");
        expect("bob tp 5 64 5", "bob at 5.0 64.0 5.0");
        // carol is refused entry and stays where she stood.
        expect("carol tp 5 64 5", "carol at 30.0 64.0 30.0");
    }

    /**
     * A WorldEdit selection is preferred when both selections are complete, and the /rg corners
     * are used when they are the only selection.
     */
    @Test
    void fallbackAndWorldEditSelections() {
        run("op alice", "alice //pos1");
        // Only one WorldEdit corner is set and no /rg corners exist, so define refuses.
        expect("alice /rg define we", "[alice] §cSelect both corners first (/rg pos1 and /rg pos2, or WorldEdit).");
        run("alice tp 3 64 3", "alice //pos2", "alice /rg pos1", "alice tp 9 66 9");
        expect("alice /rg pos2", "[alice] §dSecond position set to 9, 66, 9.");
        // Both selections are complete: WorldEdit's spans 0 64 0 to 3 64 3 and the /rg one spans 3
        // 64 3 to 9 66 9. The WorldEdit one wins.
        expect("alice /rg define we", "[alice] §aRegion we defined using the WorldEdit selection.");
        assertTrue(run("/rg info we").get(0).contains("min=BlockPos{x=0, y=64, z=0}, max=BlockPos{x=3, y=64, z=3}"));
        run("op bob");
        // A freshly opped bob stands at 0 64 0, so pos1 records that spot.
        expect("bob /rg pos1", "[bob] §dFirst position set to 0, 64, 0.");
        run("bob tp 9 66 9", "bob /rg pos2", "bob /rg define own");
        // bob has only /rg corners, so his region spans 0 64 0 to 9 66 9.
        assertTrue(run("/rg info own").get(0).contains("min=BlockPos{x=0, y=64, z=0}, max=BlockPos{x=9, y=66, z=9}"));
    }

    /**
     * redefine moves a region to a new box and keeps its flags, owners and members. remove drops
     * the region and its protection.
     */
    @Test
    void defineRedefineRemoveListInfo() {
        home();
        flags("build deny");
        run("alice /rg addmember home bob", "alice tp 20 64 20", "alice /rg pos1", "alice tp 30 65 30", "alice /rg pos2");
        expect("alice /rg redefine home", "[alice] §aRegion home redefined.");
        String info = run("alice /rg info home").get(0);
        // The box now spans 20 64 20 to 30 65 30, taken from alice's new corners.
        assertTrue(info.startsWith("[alice] Region{id='home'") && info.contains("min=BlockPos{x=20, y=64, z=20}, max=BlockPos{x=30, y=65, z=30}"), info);
        assertTrue(info.contains("owners=1, members=1"), info);
        run("join carol 25 64 25");
        // The build deny moved with the region, so the new box is guarded.
        outcome("denied", "carol break 25 64 25");
        expect("alice /rg list", "[alice] §6Regions: __global__, home");
        expect("alice /rg remove home", "[alice] §aRegion home removed.");
        expect("alice /rg list", "[alice] §6Regions: __global__");
        expect("alice /rg info home", "[alice] §cUnknown region: home.");
        // Once home is removed, the same block is no longer guarded.
        outcome("done", "carol break 25 64 25");
    }

    @Test
    void ownersAndMembersByNameUuidOrProfileCache() {
        home();
        flags("build deny");
        // bob is offline, so addmember must resolve his name without him being online.
        run("leave bob");
        expect("alice /rg addmember home bob", "[alice] §abob is now a member of home.");
        // carol has never joined, so she is added by her offline-mode UUID, built from
        // "OfflinePlayer:" plus the name.
        String carol = UUID.nameUUIDFromBytes("OfflinePlayer:carol".getBytes(StandardCharsets.UTF_8)).toString();
        expect("alice /rg addowner home " + carol, "[alice] §a" + carol + " is now an owner of home.");
        run("join bob 20 64 20", "join carol 20 64 20");
        outcome("done", "bob break 5 64 5", "carol break 5 64 5");
        expect("alice /rg delmember home bob", "[alice] §abob is no longer a member of home.");
        // Although carol was added by UUID, she can be removed by name once she has joined.
        expect("alice /rg delowner home carol", "[alice] §acarol is no longer an owner of home.");
        outcome("denied", "bob break 5 64 5", "carol break 5 64 5");
    }

    @Test
    void flagValuesListAndClear() {
        home();
        expect("alice /rg flag home build false", "[alice] §aFlag build set to false in home.");
        // The & code is converted to § before the value is echoed.
        expect("alice /rg flag home greeting &aHi there", "[alice] §aFlag greeting set to §aHi there in home.");
        expect("alice /rg flag home interact-deny minecraft:lever", "[alice] §aAdded minecraft:lever to interact-deny in home.");
        // This entry is listed under the combined name mob-spawning-allow-only.
        expect("alice /rg flag home mob-spawning allow-only zombie", "[alice] §aAdded allow-only zombie to mob-spawning in home.");
        // A second beacon speed replaces the first, so the listing shows only speed:3.
        flags("weather rain", "beacon speed 2", "beacon speed 3");
        expect("alice /rg flag home list", "[alice] §6Flags of home:", "[alice] §7- build: false", "[alice] §7- greeting: §aHi there",
                "[alice] §7- interact-deny: [minecraft:lever]", "[alice] §7- mob-spawning-allow-only: [zombie]",
                "[alice] §7- weather: rain", "[alice] §7- beacon: [speed:3]");
        expect("alice /rg flag home clear beacon", "[alice] §aFlag beacon cleared in home.");
        expect("alice /rg flag home clear interact-deny minecraft:lever", "[alice] §aRemoved minecraft:lever from interact-deny in home.");
        // Clearing a value the list does not hold gets its own refusal.
        expect("alice /rg flag home clear interact-deny minecraft:lever", "[alice] §cinteract-deny in home does not hold minecraft:lever.");
        run("alice /rg flag home clear build", "alice /rg flag home clear greeting", "alice /rg flag home clear weather",
                "alice /rg flag home clear mob-spawning allow-only zombie");
        // After every flag is cleared, the listing reports that none are set.
        expect("alice /rg flag home list", "[alice] §cRegion home has no flags set.");
    }

    @Test
    void completions() {
        home();
        expect("tab alice /rg info ", "[alice tab] __global__, home");
        // The partial word int completes to every flag name that starts with it.
        expect("tab alice /rg flag home clear int", "[alice tab] interact, interact-allow, interact-deny");
        expect("tab alice /rg flag home weather ", "[alice tab] sun, rain, storm, server");
        expect("tab alice /rg flag home beacon sp", "[alice tab] speed 1, speed 2, speed 3, speed 4, speed 5");
        // mobspawning offers the four boolean words first, then sample allow-only and deny-only
        // entries, on one line in this order.
        expect("tab alice /rg flag home mobspawning ", "[alice tab] allow, deny, true, false, allow-only minecraft:zombie, "
                + "deny-only minecraft:phantom, allow-only zombie, deny-only creeper");
        expect("tab alice /rg flag home tnt ", "[alice tab] allow, deny, true, false");
    }

    /**
     * A player who is not an operator sees /rg as an unknown command and gets no completions;
     * opping him unlocks both.
     */
    @Test
    void commandsNeedPermissionLevelTwo() {
        run("join bob 0 64 0");
        expect("bob /rg list", "[bob] Unknown or incomplete command: rg list");
        expect("tab bob /rg ", "[bob tab] ");
        expect("op bob", "bob is an operator");
        expect("bob /rg list", "[bob] §6Regions: __global__");
    }
}
