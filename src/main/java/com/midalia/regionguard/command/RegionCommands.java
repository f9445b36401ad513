/*
 * Builds the /rg command tree when NeoForge raises its command registration event, and turns each
 * subcommand into reads and writes on the RegionManager that RegionStorage keeps for the caller's
 * level. Each successful change is followed by a save of that level. Handlers cover selection
 * corners, creating, replacing and removing regions, listing them, owner and member edits, and
 * flag edits. Flag values take one of four routes: mob-spawning allow-only/deny-only lists, a
 * beacon set that keeps one level per effect, plain string-list flags, or the flag key's own
 * parse. Set-valued flags are edited on a fresh copy from getSpecificFlagValues, then written back
 * with setFlagUntyped or dropped when they become empty.
 */
package com.midalia.regionguard.command;

import com.midalia.regionguard.RegionGuardMod;
import com.midalia.regionguard.config.Texts;
import com.midalia.regionguard.flag.FlagKey;
import com.midalia.regionguard.flag.FlagRegistry;
import com.midalia.regionguard.flag.Flags;
import com.midalia.regionguard.permission.RegionGuardPermissions;
import com.midalia.regionguard.region.CuboidRegion;
import com.midalia.regionguard.region.RegionManager;
import com.midalia.regionguard.selection.Selection;
import com.midalia.regionguard.selection.SelectionProvider;
import com.midalia.regionguard.storage.RegionStorage;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Holds only the mod reference and three suggestion providers, so every handler goes through the
 * mod for storage, selection and locale on each call, and nothing is cached between commands.
 */
public final class RegionCommands {
    private static final Set<String> SPECIFIC_BLOCK_FLAGS = Set.of(
            Flags.INTERACT_ALLOW.id(),
            Flags.INTERACT_DENY.id(),
            Flags.CHEST_ACCESS_ALLOW.id(),
            Flags.CHEST_ACCESS_DENY.id()
    );

    /**
     * Flag ids whose stored value is a set of strings. setFlag adds one entry per call, clearFlag
     * removes one matching entry or the whole set, and valueSuggestions offers nothing for them.
     */
    private static final Set<String> STRING_LIST_FLAGS = Set.of(
            Flags.INTERACT_ALLOW.id(),
            Flags.INTERACT_DENY.id(),
            Flags.CHEST_ACCESS_ALLOW.id(),
            Flags.CHEST_ACCESS_DENY.id()
    );

    private final RegionGuardMod mod;

    /**
     * Offered for any flag whose default value is a Boolean, and also while the flag argument
     * cannot be read yet.
     */
    private static final List<String> BOOLEAN_SUGGESTIONS = List.of("allow", "deny", "true", "false");
    private static final List<String> WEATHER_SUGGESTIONS = List.of("sun", "rain", "storm", "server");
    /**
     * The two-word entries have the "<mode> <entity>" form that applyMobSpawningMode splits on its
     * first run of whitespace; the single words fall through to the mob-spawning key's own parse.
     */
    private static final List<String> MOBSPAWNING_SUGGESTIONS = List.of(
            "allow",
            "deny",
            "true",
            "false",
            "allow-only minecraft:zombie",
            "deny-only minecraft:phantom",
            "allow-only zombie",
            "deny-only creeper"
    );
    /**
     * Every entry has the "<effect> <level>" shape that normalizeBeaconValueSafe accepts, with
     * levels 1 to 5 matching its range check.
     */
    private static final List<String> BEACON_SUGGESTIONS = List.of(
            "speed 1", "speed 2", "speed 3", "speed 4", "speed 5",
            "regen 1", "regen 2", "regen 3", "regen 4", "regen 5",
            "strength 1", "strength 2", "strength 3", "strength 4", "strength 5",
            "jumpboost 1", "jumpboost 2", "jumpboost 3", "jumpboost 4", "jumpboost 5",
            "haste 1", "haste 2", "haste 3", "haste 4", "haste 5",
            "resistance 1", "resistance 2", "resistance 3", "resistance 4", "resistance 5"
    );

    /**
     * Suggests the region ids of the level the command source is in, so different dimensions offer
     * different ids.
     */
    private final SuggestionProvider<CommandSourceStack> regionSuggestions;

    private final SuggestionProvider<CommandSourceStack> flagSuggestions;

    private final SuggestionProvider<CommandSourceStack> valueSuggestions;

    public RegionCommands(RegionGuardMod mod) {
        this.mod = mod;
        regionSuggestions = (ctx, builder) -> {
            // The manager is looked up on each completion request rather than captured, so regions
            // added or removed since registration show up straight away.
            RegionManager manager = this.mod.regionStorage().getOrCreateManager(ctx.getSource().getLevel());
            return SharedSuggestionProvider.suggest(manager.regions().keySet(), builder);
        };

        flagSuggestions =
                (ctx, builder) -> SharedSuggestionProvider.suggest(flagNamesForSuggestions(), builder);

        // Chooses the value list from the text already typed for the "flag" argument, checking the
        // mob-spawning alias and the string-list flags before the registry lookup, and then the
        // special-cased flags before the generic Boolean test.
        valueSuggestions = (ctx, builder) -> {
            String flagName = null;
            try {
                flagName = StringArgumentType.getString(ctx, "flag");
            } catch (IllegalArgumentException ignored) {
                // The flag node may not be filled in yet while the player is still typing /rg flag <id>.
            }

            // getString throws IllegalArgumentException when the context has no "flag" argument,
            // which leaves flagName null and yields the Boolean list.
            if (flagName == null) {
                return SharedSuggestionProvider.suggest(BOOLEAN_SUGGESTIONS, builder);
            }
            // The alias is matched without regard to case, but the registry id only exactly, so
            // "MOB_SPAWNING"-style casing of the real id reaches the registry lookup below
            // instead.
            if ("mobspawning".equalsIgnoreCase(flagName) || Flags.MOB_SPAWNING.id().equals(flagName)) {
                return SharedSuggestionProvider.suggest(MOBSPAWNING_SUGGESTIONS, builder);
            }
            // String-list flags take free-form values, so nothing is suggested.
            if (STRING_LIST_FLAGS.contains(flagName)) {
                return builder.buildFuture();
            }

            // Lookup uses the trimmed, lowercased name, so "Weather" still reaches the weather
            // list if the registry id is lowercase.
            FlagKey<?> flag = FlagRegistry.get(normalizeFlagName(flagName));
            // Free-text message flags and unknown names get an empty suggestion list instead of a
            // misleading Boolean one.
            if (flag == null || flag == Flags.GREETING || flag == Flags.FAREWELL || flag == Flags.DENY_MESSAGE) {
                return builder.buildFuture();
            }
            if (flag == Flags.WEATHER) {
                return SharedSuggestionProvider.suggest(WEATHER_SUGGESTIONS, builder);
            }
            if (flag == Flags.BEACON) {
                return SharedSuggestionProvider.suggest(BEACON_SUGGESTIONS, builder);
            }
            // A flag counts as Boolean only by the runtime type of its default value; a flag whose
            // default is null or of another type gets no suggestions.
            if (flag.defaultValue() instanceof Boolean) {
                return SharedSuggestionProvider.suggest(BOOLEAN_SUGGESTIONS, builder);
            }
            return builder.buildFuture();
        };
    }

    /**
     * Stream.toList returns an unmodifiable list, so it is copied into an ArrayList before the
     * "mobspawning" alias is appended.
     */
    private Collection<String> flagNamesForSuggestions() {
        List<String> names = new ArrayList<>(FlagRegistry.values().stream().map(FlagKey::id).toList());
        names.add("mobspawning");
        return names;
    }

    /**
     * Trims and lowercases with the default locale, then maps the alias. For example " MobSpawning
     * " becomes "mobspawning" and then Flags.MOB_SPAWNING.id(), while "Weather " becomes
     * "weather". A null name stays null, which FlagRegistry.get then receives.
     */
    private String normalizeFlagName(String flagName) {
        if (flagName == null) {
            return null;
        }
        String normalized = flagName.trim().toLowerCase();
        if ("mobspawning".equals(normalized)) {
            return Flags.MOB_SPAWNING.id();
        }
        return normalized;
    }

    /**
     * Returns true only when the value has the "<mode> <entity>" form and a known mode, so setFlag
     * can fall back to the key's own parse otherwise. For example "allow-only minecraft:zombie"
     * gives mode "allow-only" and mob "minecraft:zombie", while a lone "deny" has one part and
     * returns false.
     */
    private boolean applyMobSpawningMode(CuboidRegion region, String rawValue) {
        if (rawValue == null) {
            return false;
        }

        // The limit of 2 keeps everything after the first whitespace run as the entity part.
        String[] parts = rawValue.trim().split("\\s+", 2);
        if (parts.length < 2) {
            return false;
        }

        String mode = parts[0].trim().toLowerCase();
        String mob = normalizeEntityName(parts[1]);

        // This check runs before the mode is looked at, so an entity that normalizes to empty
        // fails even under an unknown mode; the IllegalArgumentException is reported by setFlag's
        // catch as a parse error.
        if (mob.isBlank()) {
            throw new IllegalArgumentException("Mob-spawning allow-only/deny-only needs an entity id, for example: allow-only minecraft:zombie");
        }

        if ("allow-only".equals(mode) || "allowonly".equals(mode) || "allow".equals(mode)) {
            // Removing the entity from the opposite list first keeps it in at most one of the two
            // lists. Because removal uses equivalentListEntry, "zombie" also clears a stored
            // "minecraft:zombie".
            clearSpecificFlagValue(region, Flags.MOB_SPAWNING_DENY_ONLY.id(), mob);
            addSpecificFlagValue(region, Flags.MOB_SPAWNING_ALLOW_ONLY.id(), mob);
            return true;
        }

        if ("deny-only".equals(mode) || "denyonly".equals(mode) || "deny".equals(mode)) {
            clearSpecificFlagValue(region, Flags.MOB_SPAWNING_ALLOW_ONLY.id(), mob);
            addSpecificFlagValue(region, Flags.MOB_SPAWNING_DENY_ONLY.id(), mob);
            return true;
        }

        return false;
    }

    /**
     * Null becomes an empty string, and the value is trimmed, lowercased and stripped of a leading
     * "entity.minecraft." prefix. For example "Entity.Minecraft.Zombie" becomes "zombie", while
     * "minecraft:zombie" keeps its namespace.
     */
    private String normalizeEntityName(String raw) {
        String value = raw == null ? "" : raw.trim().toLowerCase();
        if (value.startsWith("entity.minecraft.")) {
            value = value.substring("entity.minecraft.".length());
        }
        return value;
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }

    private void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The requirement sits on the root literal, so a source that fails
        // RegionGuardPermissions.canUseCommands can neither see nor run any /rg subcommand.
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("rg")
                .requires(RegionGuardPermissions::canUseCommands);

        // Takes no arguments; the corner is the player's current block position.
        root.then(Commands.literal("pos1")
                .executes(ctx -> setCorner(ctx.getSource(), true)));

        root.then(Commands.literal("pos2")
                .executes(ctx -> setCorner(ctx.getSource(), false)));

        // No suggestions here because the id names a region that should not exist yet. word()
        // limits it to a single unquoted word.
        root.then(Commands.literal("define")
                .then(Commands.argument("id", StringArgumentType.word())
                        .executes(ctx -> defineRegion(ctx.getSource(), StringArgumentType.getString(ctx, "id")))));

        root.then(Commands.literal("redefine")
                .then(Commands.argument("id", StringArgumentType.word()).suggests(regionSuggestions)
                        .executes(ctx -> redefineRegion(ctx.getSource(), StringArgumentType.getString(ctx, "id")))));

        root.then(Commands.literal("remove")
                .then(Commands.argument("id", StringArgumentType.word()).suggests(regionSuggestions)
                        .executes(ctx -> removeRegion(ctx.getSource(), StringArgumentType.getString(ctx, "id")))));

        root.then(Commands.literal("list")
                .executes(ctx -> listRegions(ctx.getSource())));

        root.then(Commands.literal("info")
                .then(Commands.argument("id", StringArgumentType.word()).suggests(regionSuggestions)
                        .executes(ctx -> infoRegion(ctx.getSource(), StringArgumentType.getString(ctx, "id")))));

        // The player argument is also a word(), which accepts hyphens, so a full UUID string can
        // be passed and is handled by resolvePlayer.
        root.then(Commands.literal("addowner")
                .then(Commands.argument("id", StringArgumentType.word()).suggests(regionSuggestions)
                        .then(Commands.argument("player", StringArgumentType.word())
                                .executes(ctx -> addOwner(ctx.getSource(), StringArgumentType.getString(ctx, "id"), StringArgumentType.getString(ctx, "player"))))));

        root.then(Commands.literal("addmember")
                .then(Commands.argument("id", StringArgumentType.word()).suggests(regionSuggestions)
                        .then(Commands.argument("player", StringArgumentType.word())
                                .executes(ctx -> addMember(ctx.getSource(), StringArgumentType.getString(ctx, "id"), StringArgumentType.getString(ctx, "player"))))));

        root.then(Commands.literal("delowner")
                .then(Commands.argument("id", StringArgumentType.word()).suggests(regionSuggestions)
                        .then(Commands.argument("player", StringArgumentType.word())
                                .executes(ctx -> removeOwner(ctx.getSource(), StringArgumentType.getString(ctx, "id"), StringArgumentType.getString(ctx, "player"))))));

        root.then(Commands.literal("delmember")
                .then(Commands.argument("id", StringArgumentType.word()).suggests(regionSuggestions)
                        .then(Commands.argument("player", StringArgumentType.word())
                                .executes(ctx -> removeMember(ctx.getSource(), StringArgumentType.getString(ctx, "id"), StringArgumentType.getString(ctx, "player"))))));

        // The flag subtree is built separately because it nests three branches under the region
        // id.
        root.then(buildFlagCommand());

        dispatcher.register(root);
    }

    private LiteralArgumentBuilder<CommandSourceStack> buildFlagCommand() {
        // Gives /rg flag <id> list, /rg flag <id> clear <flag> [value] and /rg flag <id> <flag>
        // <value>. Brigadier prefers a matching literal over an argument, so "list" and "clear"
        // after the id always take the literal branches. greedyString takes the rest of the line,
        // so multi-word values such as "allow-only minecraft:zombie" arrive whole.
        return Commands.literal("flag")
                .then(Commands.argument("id", StringArgumentType.word()).suggests(regionSuggestions)
                        .then(Commands.literal("list")
                                .executes(ctx -> listFlags(ctx.getSource(), StringArgumentType.getString(ctx, "id"))))
                        .then(Commands.literal("clear")
                                .then(Commands.argument("flag", StringArgumentType.word()).suggests(flagSuggestions)
                                        .executes(ctx -> clearFlag(ctx.getSource(), StringArgumentType.getString(ctx, "id"), StringArgumentType.getString(ctx, "flag"), null))
                                        .then(Commands.argument("value", StringArgumentType.greedyString()).suggests(valueSuggestions)
                                                .executes(ctx -> clearFlag(ctx.getSource(), StringArgumentType.getString(ctx, "id"), StringArgumentType.getString(ctx, "flag"), StringArgumentType.getString(ctx, "value"))))))
                        .then(Commands.argument("flag", StringArgumentType.word()).suggests(flagSuggestions)
                                .then(Commands.argument("value", StringArgumentType.greedyString()).suggests(valueSuggestions)
                                        .executes(ctx -> setFlag(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "id"),
                                                StringArgumentType.getString(ctx, "flag"),
                                                StringArgumentType.getString(ctx, "value"))))));
    }

    /**
     * Stores the corner on the selection provider's fallback, keyed by the player's UUID, and
     * echoes it back as "x, y, z" only to the caller (broadcast false).
     */
    private int setCorner(CommandSourceStack source, boolean first) throws CommandSyntaxException {
        ServerPlayer player = requirePlayer(source);
        BlockPos pos = player.blockPosition();
        if (first) {
            mod.selectionProvider().fallback().setPos1(player.getUUID(), pos);
        } else {
            mod.selectionProvider().fallback().setPos2(player.getUUID(), pos);
        }
        String text = pos.getX() + ", " + pos.getY() + ", " + pos.getZ();
        source.sendSuccess(() -> mod.locale().component(first ? "command.pos1_set" : "command.pos2_set", Texts.of("pos", text)), false);
        return 1;
    }

    /**
     * Checks run in a fixed order: player source, complete selection, then id not already taken.
     * Only after all of them pass is the region built, given the creator as owner, added and
     * saved, so a failed check leaves storage untouched.
     */
    private int defineRegion(CommandSourceStack source, String id) throws CommandSyntaxException {
        ServerPlayer player = requirePlayer(source);
        ServerLevel level = player.serverLevel();

        SelectionProvider provider = mod.selectionProvider();
        Selection selection = provider.getSelection(player).orElse(null);
        if (selection == null || !selection.isComplete()) {
            source.sendFailure(mod.locale().component("command.selection_incomplete", Texts.of()));
            return 0;
        }

        RegionManager manager = mod.regionStorage().getOrCreateManager(level);
        if (manager.hasRegion(id)) {
            source.sendFailure(mod.locale().component("command.region_exists", Texts.of("id", id)));
            return 0;
        }

        // The dimension is stored as its resource location string, taken from the player's current
        // level rather than from the selection.
        CuboidRegion region = selection.toRegion(id, level.dimension().location().toString());
        region.addOwner(player.getUUID());
        manager.addRegion(region);
        mod.regionStorage().save(level);
        // Broadcast true, so server operators also see the definition in their feedback.
        source.sendSuccess(() -> mod.locale().component("command.region_defined", Texts.of("id", id, "provider", provider.getProviderName())), true);
        return 1;
    }

    private int redefineRegion(CommandSourceStack source, String id) throws CommandSyntaxException {
        // The global-id guard runs before requirePlayer, so a console source also gets this
        // message rather than the player-only error.
        if (RegionStorage.GLOBAL_REGION_ID.equals(id)) {
            source.sendFailure(Component.literal("The __global__ region covers the whole world and cannot be redefined."));
            return 0;
        }

        ServerPlayer player = requirePlayer(source);
        ServerLevel level = player.serverLevel();
        RegionManager manager = mod.regionStorage().getOrCreateManager(level);
        if (!manager.hasRegion(id)) {
            source.sendFailure(mod.locale().component("command.region_unknown", Texts.of("id", id)));
            return 0;
        }

        // Uses the same provider lookup as defineRegion, so the new bounds come from whatever
        // selection the player currently has.
        Selection selection = mod.selectionProvider().getSelection(player).orElse(null);
        if (selection == null || !selection.isComplete()) {
            source.sendFailure(mod.locale().component("command.selection_incomplete", Texts.of()));
            return 0;
        }

        CuboidRegion replacement = selection.toRegion(id, level.dimension().location().toString());
        // hasRegion was checked above, so orElseThrow expects a region here.
        CuboidRegion existing = manager.getRegion(id).orElseThrow();
        // Owners, members and flags are copied onto the new cuboid so that only its bounds change;
        // the copy writes into the collections the region returns.
        replacement.owners().addAll(existing.owners());
        replacement.members().addAll(existing.members());
        replacement.flags().putAll(existing.flags());

        // The replacement is handed to addRegion under the same id as the existing region; nothing
        // removes the old one first.
        manager.addRegion(replacement);
        mod.regionStorage().save(level);
        source.sendSuccess(() -> mod.locale().component("command.region_redefined", Texts.of("id", id)), true);
        return 1;
    }

    /**
     * Works from the source's level rather than a player, so it can run from the console. A false
     * result from removeRegion is reported as an unknown id, and a save only happens when
     * something was actually removed.
     */
    private int removeRegion(CommandSourceStack source, String id) {
        if (RegionStorage.GLOBAL_REGION_ID.equals(id)) {
            source.sendFailure(Component.literal("The __global__ region is required and cannot be removed."));
            return 0;
        }

        ServerLevel level = source.getLevel();
        RegionManager manager = mod.regionStorage().getOrCreateManager(level);
        if (!manager.removeRegion(id)) {
            source.sendFailure(mod.locale().component("command.region_unknown", Texts.of("id", id)));
            return 0;
        }
        mod.regionStorage().save(level);
        source.sendSuccess(() -> mod.locale().component("command.region_removed", Texts.of("id", id)), true);
        return 1;
    }

    /**
     * Returns the region count as the command result, and joins the ids in the order the manager's
     * map yields them.
     */
    private int listRegions(CommandSourceStack source) {
        RegionManager manager = mod.regionStorage().getOrCreateManager(source.getLevel());
        if (manager.regions().isEmpty()) {
            source.sendFailure(mod.locale().component("command.no_regions", Texts.of()));
            return 0;
        }
        String regions = String.join(", ", manager.regions().keySet());
        source.sendSuccess(() -> mod.locale().component("command.region_list", Texts.of("regions", regions)), false);
        return manager.regions().size();
    }

    private int infoRegion(CommandSourceStack source, String id) {
        RegionManager manager = mod.regionStorage().getOrCreateManager(source.getLevel());
        CuboidRegion region = manager.getRegion(id).orElse(null);
        if (region == null) {
            source.sendFailure(mod.locale().component("command.region_unknown", Texts.of("id", id)));
            return 0;
        }
        // describe() is sent as literal text, not through the locale.
        source.sendSuccess(() -> Component.literal(region.describe()), false);
        return 1;
    }

    /**
     * Sends a header and then one message per stored flag entry, in the flag map's iteration
     * order, and returns the number of flags. An unknown region and a region with no flags both
     * return 0 with different messages.
     */
    private int listFlags(CommandSourceStack source, String id) {
        RegionManager manager = mod.regionStorage().getOrCreateManager(source.getLevel());
        CuboidRegion region = manager.getRegion(id).orElse(null);
        if (region == null) {
            source.sendFailure(mod.locale().component("command.region_unknown", Texts.of("id", id)));
            return 0;
        }
        if (region.flags().isEmpty()) {
            source.sendFailure(mod.locale().component("command.no_flags_set", Texts.of("id", id)));
            return 0;
        }

        source.sendSuccess(() -> mod.locale().component("command.flag_list_header", Texts.of("id", id)), false);
        for (Map.Entry<String, Object> entry : region.flags().entrySet()) {
            source.sendSuccess(() -> mod.locale().component(
                    "command.flag_list_entry",
                    Texts.of("flag", entry.getKey(), "value", formatFlagValue(entry.getValue()))
            ), false);
        }
        return region.flags().size();
    }

    /**
     * The four wrappers differ only in the (owner, add) pair passed on: addowner is (true, true),
     * addmember is (false, true), delowner is (true, false) and delmember is (false, false).
     */
    private int addOwner(CommandSourceStack source, String id, String playerName) {
        return updateMembership(source, id, playerName, true, true);
    }

    private int addMember(CommandSourceStack source, String id, String playerName) {
        return updateMembership(source, id, playerName, false, true);
    }

    private int removeOwner(CommandSourceStack source, String id, String playerName) {
        return updateMembership(source, id, playerName, true, false);
    }

    private int removeMember(CommandSourceStack source, String id, String playerName) {
        return updateMembership(source, id, playerName, false, false);
    }

    /**
     * The region is checked before the player name is resolved, so an unknown region is reported
     * even when the player would also be unknown. Once both are found, the add or remove runs, a
     * success message is sent and the level is saved; this path has no check of whether the UUID
     * was already present or absent.
     */
    private int updateMembership(CommandSourceStack source, String id, String playerName, boolean owner, boolean add) {
        ServerLevel level = source.getLevel();
        RegionManager manager = mod.regionStorage().getOrCreateManager(level);
        CuboidRegion region = manager.getRegion(id).orElse(null);
        if (region == null) {
            source.sendFailure(mod.locale().component("command.region_unknown", Texts.of("id", id)));
            return 0;
        }

        ResolvedPlayer resolved = resolvePlayer(source, playerName).orElse(null);
        if (resolved == null) {
            source.sendFailure(mod.locale().component("command.player_unknown", Texts.of("player", playerName)));
            return 0;
        }

        if (owner) {
            if (add) {
                region.addOwner(resolved.uuid());
                source.sendSuccess(() -> mod.locale().component("command.owner_added", Texts.of("id", id, "player", resolved.name())), true);
            } else {
                region.removeOwner(resolved.uuid());
                source.sendSuccess(() -> mod.locale().component("command.owner_removed", Texts.of("id", id, "player", resolved.name())), true);
            }
        } else {
            if (add) {
                region.addMember(resolved.uuid());
                source.sendSuccess(() -> mod.locale().component("command.member_added", Texts.of("id", id, "player", resolved.name())), true);
            } else {
                region.removeMember(resolved.uuid());
                source.sendSuccess(() -> mod.locale().component("command.member_removed", Texts.of("id", id, "player", resolved.name())), true);
            }
        }

        mod.regionStorage().save(level);
        return 1;
    }

    /**
     * Tries three sources in order: an online player by name, then the input parsed as a UUID,
     * then the server's profile cache by name. The first hit wins, and empty means none matched.
     */
    private Optional<ResolvedPlayer> resolvePlayer(CommandSourceStack source, String input) {
        ServerPlayer online = source.getServer().getPlayerList().getPlayerByName(input);
        if (online != null) {
            return Optional.of(new ResolvedPlayer(online.getUUID(), online.getGameProfile().getName()));
        }

        try {
            // UUID.fromString throws IllegalArgumentException for anything that is not a UUID
            // string, which sends control on to the profile cache.
            UUID uuid = UUID.fromString(input);
            ServerPlayer onlineByUuid = source.getServer().getPlayerList().getPlayer(uuid);
            if (onlineByUuid != null) {
                return Optional.of(new ResolvedPlayer(uuid, onlineByUuid.getGameProfile().getName()));
            }
            // Any well-formed UUID is accepted even when no player with it is online or known; the
            // raw input then serves as the display name.
            return Optional.of(new ResolvedPlayer(uuid, input));
        } catch (IllegalArgumentException ignored) {
            // Not a UUID, fallback below.
        }

        try {
            // Any exception from the cache lookup is swallowed, so a failing cache reads as
            // "player unknown" rather than an error.
            Optional<GameProfile> cached = source.getServer().getProfileCache().get(input);
            if (cached.isPresent()) {
                GameProfile profile = cached.get();
                return Optional.of(new ResolvedPlayer(profile.getId(), profile.getName()));
            }
        } catch (Exception ignored) {
            // Ignore profile cache lookup failures.
        }

        return Optional.empty();
    }

    /**
     * Resolves the region and the normalized flag key, then tries the special routes in order:
     * mob-spawning mode lists, beacon effects, string-list flags, and finally key.parse. Any
     * IllegalArgumentException from these routes becomes a flag_parse_error message and a result
     * of 0.
     */
    private int setFlag(CommandSourceStack source, String id, String flagName, String value) {
        ServerLevel level = source.getLevel();
        RegionManager manager = mod.regionStorage().getOrCreateManager(level);
        CuboidRegion region = manager.getRegion(id).orElse(null);
        if (region == null) {
            source.sendFailure(mod.locale().component("command.region_unknown", Texts.of("id", id)));
            return 0;
        }

        flagName = normalizeFlagName(flagName);
        // A separate effectively final copy is needed because flagName is reassigned above and the
        // message lambdas must capture a final variable.
        String finalFlagName = flagName;

        FlagKey<?> key = FlagRegistry.get(flagName);
        if (key == null) {
            source.sendFailure(mod.locale().component("command.flag_unknown", Texts.of("flag", flagName)));
            return 0;
        }

        try {
            // For example "/rg flag spawn mobspawning deny-only creeper" stores "creeper" in the
            // deny-only list, while "/rg flag spawn mobspawning deny" fails applyMobSpawningMode
            // and continues below to key.parse("deny").
            if (Flags.MOB_SPAWNING.id().equals(flagName) && applyMobSpawningMode(region, value)) {
                mod.regionStorage().save(level);
                source.sendSuccess(() -> mod.locale().component("command.flag_value_added", Texts.of("flag", finalFlagName, "value", value, "id", id)), true);
                return 1;
            }

            if (Flags.BEACON.id().equals(flagName)) {
                // normalizeBeaconValue throws on a malformed value, so nothing is saved and the
                // catch reports the format message.
                addBeaconValue(region, value);
                mod.regionStorage().save(level);
                source.sendSuccess(() -> mod.locale().component("command.flag_value_added", Texts.of("flag", finalFlagName, "value", value, "id", id)), true);
                return 1;
            }

            if (STRING_LIST_FLAGS.contains(flagName)) {
                addSpecificFlagValue(region, flagName, value);
                mod.regionStorage().save(level);
                source.sendSuccess(() -> mod.locale().component("command.flag_value_added", Texts.of("flag", finalFlagName, "value", value, "id", id)), true);
                return 1;
            }

            // The success messages echo the raw value as typed, not the parsed or normalized form.
            Object parsed = key.parse(value);
            region.setFlagUntyped(key, parsed);
            mod.regionStorage().save(level);
            source.sendSuccess(() -> mod.locale().component("command.flag_set", Texts.of("flag", finalFlagName, "value", value, "id", id)), true);
            return 1;
        } catch (IllegalArgumentException ex) {
            source.sendFailure(mod.locale().component("command.flag_parse_error", Texts.of("message", ex.getMessage())));
            return 0;
        }
    }

    /**
     * value is null when the command had no value argument. For mob spawning, a value of the
     * "<mode> <entity>" form edits one list; otherwise clearMobSpawningMode returns null and
     * control falls through to removing the whole mob-spawning key, without touching the
     * allow-only or deny-only lists. For example "clear mobspawning deny" has one word and so
     * removes the mob-spawning flag itself.
     */
    private int clearFlag(CommandSourceStack source, String id, String flagName, String value) {
        ServerLevel level = source.getLevel();
        RegionManager manager = mod.regionStorage().getOrCreateManager(level);
        CuboidRegion region = manager.getRegion(id).orElse(null);
        if (region == null) {
            source.sendFailure(mod.locale().component("command.region_unknown", Texts.of("id", id)));
            return 0;
        }

        flagName = normalizeFlagName(flagName);
        String finalFlagName = flagName;

        FlagKey<?> key = FlagRegistry.get(flagName);
        if (key == null) {
            source.sendFailure(mod.locale().component("command.flag_unknown", Texts.of("flag", flagName)));
            return 0;
        }

        if (Flags.MOB_SPAWNING.id().equals(flagName) && value != null && !value.isBlank()) {
            Boolean changed = clearMobSpawningMode(region, value);
            if (changed != null) {
                if (!changed) {
                    source.sendFailure(mod.locale().component("command.flag_value_missing", Texts.of("flag", finalFlagName, "value", String.valueOf(value), "id", id)));
                    return 0;
                }
                mod.regionStorage().save(level);
                source.sendSuccess(() -> mod.locale().component("command.flag_value_removed", Texts.of("flag", finalFlagName, "value", value, "id", id)), true);
                return 1;
            }
        }

        // Beacon and string-list clears report flag_value_missing when nothing matched; with no
        // value they report flag_cleared.
        if (Flags.BEACON.id().equals(flagName)) {
            boolean changed = clearBeaconValue(region, value);
            if (!changed) {
                source.sendFailure(mod.locale().component("command.flag_value_missing", Texts.of("flag", finalFlagName, "value", String.valueOf(value), "id", id)));
                return 0;
            }
            mod.regionStorage().save(level);
            if (value == null || value.isBlank()) {
                source.sendSuccess(() -> mod.locale().component("command.flag_cleared", Texts.of("flag", finalFlagName, "id", id)), true);
            } else {
                source.sendSuccess(() -> mod.locale().component("command.flag_value_removed", Texts.of("flag", finalFlagName, "value", value, "id", id)), true);
            }
            return 1;
        }

        if (STRING_LIST_FLAGS.contains(flagName)) {
            boolean changed = clearSpecificFlagValue(region, flagName, value);
            if (!changed) {
                source.sendFailure(mod.locale().component("command.flag_value_missing", Texts.of("flag", finalFlagName, "value", String.valueOf(value), "id", id)));
                return 0;
            }
            mod.regionStorage().save(level);
            if (value == null || value.isBlank()) {
                source.sendSuccess(() -> mod.locale().component("command.flag_cleared", Texts.of("flag", finalFlagName, "id", id)), true);
            } else {
                source.sendSuccess(() -> mod.locale().component("command.flag_value_removed", Texts.of("flag", finalFlagName, "value", value, "id", id)), true);
            }
            return 1;
        }

        // The generic route removes the key and reports success whether or not the region had that
        // flag set.
        region.flags().remove(flagName);
        mod.regionStorage().save(level);
        source.sendSuccess(() -> mod.locale().component("command.flag_cleared", Texts.of("flag", finalFlagName, "id", id)), true);
        return 1;
    }

    /**
     * Reads the current entries as a fresh copy, adds the trimmed value, and writes the whole set
     * back. The match is exact, so "Stone" and "stone" can both end up stored.
     */
    private void addSpecificFlagValue(CuboidRegion region, String flagName, String value) {
        Set<String> set = getSpecificFlagValues(region, flagName);
        set.add(value.trim());
        region.setFlagUntyped(flagKeyForStoredList(flagName), set);
    }

    /**
     * The two mob-spawning list keys come straight from Flags without a registry lookup; every
     * other name goes through FlagRegistry.get, which can return null.
     */
    private FlagKey<?> flagKeyForStoredList(String flagName) {
        if (Flags.MOB_SPAWNING_ALLOW_ONLY.id().equals(flagName)) {
            return Flags.MOB_SPAWNING_ALLOW_ONLY;
        }
        if (Flags.MOB_SPAWNING_DENY_ONLY.id().equals(flagName)) {
            return Flags.MOB_SPAWNING_DENY_ONLY;
        }
        return FlagRegistry.get(flagName);
    }

    /**
     * A null or blank value removes the whole key and returns whether it was present. Otherwise it
     * removes every equivalent entry, stores the rest, or removes the key when nothing is left so
     * no empty set is kept, and returns whether anything was removed.
     */
    private boolean clearSpecificFlagValue(CuboidRegion region, String flagName, String value) {
        if (value == null || value.isBlank()) {
            boolean changed = region.flags().containsKey(flagName);
            region.flags().remove(flagName);
            return changed;
        }

        Set<String> set = getSpecificFlagValues(region, flagName);
        String normalizedValue = value.trim();
        boolean changed = set.removeIf(entry -> equivalentListEntry(entry, normalizedValue));
        if (set.isEmpty()) {
            region.flags().remove(flagName);
        } else {
            region.setFlagUntyped(flagKeyForStoredList(flagName), set);
        }
        return changed;
    }

    /**
     * Compares without regard to case, and also treats two entries as equal when they match after
     * dropping everything up to the first colon. For example "minecraft:zombie" and "Zombie" both
     * reduce to "zombie", and so do "othermod:zombie" and "minecraft:zombie".
     */
    private boolean equivalentListEntry(String existing, String requested) {
        if (existing == null || requested == null) {
            return false;
        }

        String a = existing.trim().toLowerCase();
        String b = requested.trim().toLowerCase();
        if (a.equals(b)) {
            return true;
        }

        String aPath = a.contains(":") ? a.substring(a.indexOf(':') + 1) : a;
        String bPath = b.contains(":") ? b.substring(b.indexOf(':') + 1) : b;
        return aPath.equals(bPath);
    }

    /**
     * Returns null when the value is not a known "<mode> <entity>" pair, which tells clearFlag to
     * fall back to its other routes; otherwise it returns whether a matching list entry was
     * removed. An entity that normalizes to empty is blank to clearSpecificFlagValue and so clears
     * that whole list.
     */
    private Boolean clearMobSpawningMode(CuboidRegion region, String rawValue) {
        if (rawValue == null) {
            return null;
        }

        String[] parts = rawValue.trim().split("\\s+", 2);
        if (parts.length < 2) {
            return null;
        }

        String mode = parts[0].trim().toLowerCase();
        String mob = normalizeEntityName(parts[1]);

        if ("allow-only".equals(mode) || "allowonly".equals(mode) || "allow".equals(mode)) {
            return clearSpecificFlagValue(region, Flags.MOB_SPAWNING_ALLOW_ONLY.id(), mob);
        }
        if ("deny-only".equals(mode) || "denyonly".equals(mode) || "deny".equals(mode)) {
            return clearSpecificFlagValue(region, Flags.MOB_SPAWNING_DENY_ONLY.id(), mob);
        }
        return null;
    }

    /**
     * Stored entries have the form "effect:level". The new value replaces any entry for the same
     * effect and is appended at the end of the LinkedHashSet. For example {"speed:3", "haste:1"}
     * plus "Speed 5" becomes {"haste:1", "speed:5"}.
     */
    private void addBeaconValue(CuboidRegion region, String rawValue) {
        Set<String> set = getSpecificFlagValues(region, Flags.BEACON.id());
        String normalized = normalizeBeaconValue(rawValue);
        // Keep only one level per effect. Setting speed 5 replaces speed 3.
        String effectName = normalized.substring(0, normalized.indexOf(':'));
        set.removeIf(entry -> entry.equals(effectName) || entry.startsWith(effectName + ":"));
        set.add(normalized);
        region.setFlagUntyped(Flags.BEACON, set);
    }

    /**
     * With no value, both the beacon id and the "beacon-buffs" key are removed. With a value, an
     * entry is dropped if it equals the lowercased input, starts with input + ":", or equals the
     * normalized "effect:level". So "speed" clears any speed level, "speed 3" clears only
     * "speed:3", and an alias such as "swiftness" without a level matches nothing.
     */
    private boolean clearBeaconValue(CuboidRegion region, String rawValue) {
        if (rawValue == null || rawValue.isBlank()) {
            boolean changed = region.flags().containsKey(Flags.BEACON.id()) || region.flags().containsKey("beacon-buffs");
            region.flags().remove(Flags.BEACON.id());
            region.flags().remove("beacon-buffs");
            return changed;
        }

        Set<String> set = getSpecificFlagValues(region, Flags.BEACON.id());
        String normalized = normalizeBeaconValueSafe(rawValue);
        String trimmed = rawValue.trim().toLowerCase();
        boolean changed = set.removeIf(entry -> entry.equals(trimmed)
                || entry.startsWith(trimmed + ":")
                || (normalized != null && entry.equals(normalized)));
        if (set.isEmpty()) {
            region.flags().remove(Flags.BEACON.id());
            region.flags().remove("beacon-buffs");
        } else {
            region.setFlagUntyped(Flags.BEACON, set);
        }
        return changed;
    }

    /**
     * The throwing variant is used on the set route so that setFlag's catch shows the format
     * message; clearing uses the null-returning variant instead.
     */
    private String normalizeBeaconValue(String rawValue) {
        String normalized = normalizeBeaconValueSafe(rawValue);
        if (normalized == null) {
            throw new IllegalArgumentException("Beacon flag format must be '<effect> <level>' with level 1-5.");
        }
        return normalized;
    }

    /**
     * Trims and lowercases the value, turns commas into spaces and splits on whitespace. The first
     * token is mapped through the alias table to a canonical effect name, the second must parse as
     * an integer from 1 to 5, and any further tokens are ignored. For example
     * "Minecraft:Jump_Boost,3" becomes "jumpboost:3". Any failure returns null.
     */
    private String normalizeBeaconValueSafe(String rawValue) {
        if (rawValue == null) {
            return null;
        }

        String[] parts = rawValue.trim().toLowerCase().replace(',', ' ').split("\\s+");
        if (parts.length < 2) {
            return null;
        }

        String effect = switch (parts[0]) {
            case "speed", "swiftness", "movement_speed", "minecraft:speed", "minecraft:swiftness" -> "speed";
            case "regen", "regeneration", "minecraft:regeneration" -> "regen";
            case "strength", "damage_boost", "minecraft:strength" -> "strength";
            case "jump", "jumpboost", "jump_boost", "minecraft:jump_boost" -> "jumpboost";
            case "haste", "dig_speed", "minecraft:haste" -> "haste";
            case "resistance", "damage_resistance", "minecraft:resistance" -> "resistance";
            default -> null;
        };

        if (effect == null) {
            return null;
        }

        int level;
        try {
            level = Integer.parseInt(parts[1]);
        } catch (NumberFormatException ex) {
            return null;
        }
        if (level < 1 || level > 5) {
            return null;
        }
        return effect + ":" + level;
    }

    /**
     * Always returns a new mutable LinkedHashSet of trimmed, non-empty string forms of the stored
     * entries, so callers must write it back for a change to take effect. A missing key, a null
     * value or a non-collection value all give an empty set.
     */
    private Set<String> getSpecificFlagValues(CuboidRegion region, String flagName) {
        FlagKey<?> storedKey = flagKeyForStoredList(flagName);
        if (storedKey == null) {
            return new LinkedHashSet<>();
        }

        Object raw = region.getFlag(storedKey);
        // The Set case is tested before the general Collection case; both convert entries the same
        // way, keeping the stored order.
        if (raw instanceof Set<?> set) {
            LinkedHashSet<String> normalized = new LinkedHashSet<>();
            for (Object entry : set) {
                if (entry == null) {
                    continue;
                }
                String str = String.valueOf(entry).trim();
                if (!str.isEmpty()) {
                    normalized.add(str);
                }
            }
            return normalized;
        }
        if (raw instanceof Collection<?> collection) {
            LinkedHashSet<String> normalized = new LinkedHashSet<>();
            for (Object entry : collection) {
                if (entry == null) {
                    continue;
                }
                String str = String.valueOf(entry).trim();
                if (!str.isEmpty()) {
                    normalized.add(str);
                }
            }
            return normalized;
        }

        return new LinkedHashSet<>();
    }

    /**
     * Set values are shown sorted by their string form, so the listing does not depend on storage
     * order. Other values, null included, go through String.valueOf.
     */
    private String formatFlagValue(Object value) {
        if (value instanceof Set<?> set) {
            if (set.isEmpty()) {
                return "[]";
            }
            return "[" + set.stream().map(String::valueOf).sorted().collect(Collectors.joining(", ")) + "]";
        }
        return String.valueOf(value);
    }

    /**
     * Any exception from getPlayerOrException becomes a localized command exception, which
     * Brigadier reports to the caller. pos1, pos2, define and redefine therefore fail from the
     * console.
     */
    private ServerPlayer requirePlayer(CommandSourceStack source) throws CommandSyntaxException {
        try {
            return source.getPlayerOrException();
        } catch (Exception ex) {
            throw new SimpleCommandExceptionType(mod.locale().component("command.player_only", Texts.of())).create();
        }
    }

    /**
     * Carries a UUID and the name used in feedback messages; after an offline UUID match, the name
     * is the raw input string.
     */
    private record ResolvedPlayer(UUID uuid, String name) {
    }
}
