/*
 * Keeps one RegionManager per dimension in memory and stores each as a pretty-printed JSON list of
 * region records under the world's regionguard/regions folder. Callers get a manager through
 * getOrCreateManager, which reads that dimension's file on first request; save and saveAll write
 * the in-memory state back. Loading rebuilds each record as a CuboidRegion and turns set-typed
 * flag values back into sets. It also makes sure a global region with the lowest possible priority
 * exists, writing the file at once if that region had to be added.
 */
package com.midalia.regionguard.storage;

import com.midalia.regionguard.RegionGuardMod;
import com.midalia.regionguard.flag.FlagKey;
import com.midalia.regionguard.flag.FlagRegistry;
import com.midalia.regionguard.region.CuboidRegion;
import com.midalia.regionguard.region.RegionManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.LevelResource;

public final class RegionStorage {
    public static final String GLOBAL_REGION_ID = "__global__";

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Type DTO_LIST = new TypeToken<List<RegionDto>>() {}.getType();
    /**
     * Keyed by the dimension location string. Clearing the map means the next request rereads the
     * file from disk, so changes that were never saved are lost.
     */
    private final Map<String, RegionManager> managers = new HashMap<>();

    public RegionManager getOrCreateManager(ServerLevel level) {
        String dimensionId = level.dimension().location().toString();
        // computeIfAbsent calls load only for an absent key. If load throws, nothing is cached, so
        // the next call tries the file again.
        return managers.computeIfAbsent(dimensionId, id -> load(level));
    }

    public void clearLoadedManagers() {
        managers.clear();
    }

    public void preloadAll(MinecraftServer server) {
        clearLoadedManagers();
        for (ServerLevel level : server.getAllLevels()) {
            getOrCreateManager(level);
        }
    }

    public void save(ServerLevel level) {
        // Saving a dimension that was never loaded loads it first, so the write holds the disk
        // contents plus any global region added.
        RegionManager manager = getOrCreateManager(level);
        write(level, manager);
    }

    private void write(ServerLevel level, RegionManager manager) {
        Path path = getPath(level);
        try {
            Files.createDirectories(path.getParent());
            try (Writer writer = Files.newBufferedWriter(path)) {
                // The whole file is rewritten each time, in the iteration order of
                // regions().values().
                List<RegionDto> regions = manager.regions().values().stream().map(RegionDto::fromRegion).toList();
                GSON.toJson(regions, DTO_LIST, writer);
            }
        } catch (IOException ex) {
            // A failed write is only logged. The in-memory regions stay, and the caller is not
            // told.
            RegionGuardMod.LOGGER.error(RegionGuardMod.get().locale().format("storage.save_failed", Map.of("path", path.toString())), ex);
        }
    }

    public void saveAll(MinecraftServer server) {
        for (ServerLevel level : server.getAllLevels()) {
            save(level);
        }
    }

    private RegionManager load(ServerLevel level) {
        String dimensionId = level.dimension().location().toString();
        RegionManager manager = new RegionManager(dimensionId);
        Path path = getPath(level);
        boolean changed = false;
        if (Files.exists(path)) {
            try (Reader reader = Files.newBufferedReader(path)) {
                // Gson returns null for an empty file, hence the check below. The flags map comes
                // back with JSON arrays as lists and numbers as Doubles.
                List<RegionDto> dtos = GSON.fromJson(reader, DTO_LIST);
                if (dtos != null) {
                    for (RegionDto dto : dtos) {
                        manager.addRegion(dto.toRegion());
                    }
                }
            } catch (IOException ex) {
                RegionGuardMod.LOGGER.error(RegionGuardMod.get().locale().format("storage.load_failed", Map.of("path", path.toString())), ex);
                // Unlike writes, read failures are rethrown, so no manager is cached for this
                // dimension.
                throw new UncheckedIOException(ex);
            }
        }

        // A world with no file yet gets a manager holding only the global region, and its file is
        // created straight away.
        if (!manager.hasRegion(GLOBAL_REGION_ID)) {
            manager.addRegion(createGlobalRegion(level));
            changed = true;
        }
        if (changed) {
            write(level, manager);
        }
        return manager;
    }

    private CuboidRegion createGlobalRegion(ServerLevel level) {
        int minY = level.getMinBuildHeight();
        // getMaxBuildHeight is exclusive. For heights -64 to 320, maxY is 319.
        int maxY = level.getMaxBuildHeight() - 1;
        CuboidRegion region = new CuboidRegion(
            GLOBAL_REGION_ID,
            level.dimension().location().toString(),
            new BlockPos(-30_000_000, minY, -30_000_000),
            new BlockPos(30_000_000, maxY, 30_000_000)
        );
        // Integer.MIN_VALUE keeps every other region's priority at or above the global one.
        region.setPriority(Integer.MIN_VALUE);
        return region;
    }

    private Path getPath(ServerLevel level) {
        // For the dimension minecraft:the_nether the file is
        // regionguard/regions/minecraft_the_nether.json under the world root.
        return level.getServer().getWorldPath(LevelResource.ROOT)
            .resolve("regionguard")
            .resolve("regions")
            .resolve(level.dimension().location().getNamespace() + "_" + level.dimension().location().getPath() + ".json");
    }

    /**
     * Flat JSON shape: corners as separate ints, and owners and members as UUID strings.
     */
    private record RegionDto(String id, String dimensionId, int minX, int minY, int minZ, int maxX, int maxY, int maxZ,
                             int priority, String parent, List<String> owners, List<String> members,
                             Map<String, Object> flags) {
        static RegionDto fromRegion(CuboidRegion region) {
            return new RegionDto(region.id(), region.dimensionId(), region.min().getX(), region.min().getY(), region.min().getZ(),
                region.max().getX(), region.max().getY(), region.max().getZ(), region.priority(), region.parent(),
                region.owners().stream().map(UUID::toString).toList(), region.members().stream().map(UUID::toString).toList(),
                new HashMap<>(region.flags()));
        }

        CuboidRegion toRegion() {
            CuboidRegion region = new CuboidRegion(id, dimensionId, new BlockPos(minX, minY, minZ),
                new BlockPos(maxX, maxY, maxZ));
            region.setPriority(priority);
            region.setParent(parent);
            // A malformed UUID string makes UUID.fromString throw IllegalArgumentException, which
            // is not caught in load.
            owners.stream().map(UUID::fromString).forEach(region.owners()::add);
            members.stream().map(UUID::fromString).forEach(region.members()::add);
            if (flags != null) {
                // Each stored flag value passes through normalizeStoredFlagValue before it goes
                // into the region.
                flags.forEach((flagId, rawValue) -> region.flags().put(flagId, normalizeStoredFlagValue(flagId, rawValue)));
            }
            return region;
        }

        // Set-valued flags come back from JSON as lists or strings; turn them into sets again.
        private static Object normalizeStoredFlagValue(String flagId, Object rawValue) {
            FlagKey<?> key = FlagRegistry.get(flagId);
            // Unknown flag ids and null values are kept exactly as read.
            if (key == null || rawValue == null) {
                return rawValue;
            }
            // A flag counts as set-typed when its registered default value is a Set.
            if (key.defaultValue() instanceof Set<?>) {
                if (rawValue instanceof Set<?>) {
                    return rawValue;
                }
                // Entries are trimmed strings, and empty or null ones are dropped. For example,
                // ["a", " b ", null, "", "a"] becomes {a, b} in first-seen order. A number 5 read
                // as 5.0 becomes "5.0".
                if (rawValue instanceof Collection<?> collection) {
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
                if (rawValue instanceof String str) {
                    // A lone string is handed to the flag's own parser.
                    return key.parse(str);
                }
                // Any other shape, such as a number, becomes an empty set.
                return new LinkedHashSet<String>();
            }
            // Values of flags that are not set-typed keep whatever type Gson produced.
            return rawValue;
        }
    }
}
