/*
 * Keeps mobs from spawning in or staying inside regions that forbid them. Spawn position checks,
 * spawn finalization and level joins all pass through canMobSpawn, and command-spawned mobs are
 * skipped. Each server tick, a mob that has changed block is re-checked against the MOB_ENTRY flag
 * of the region it stands in. Joining mobs are removed, while moving mobs are put back at a
 * remembered or computed outside spot. Two maps keyed by entity UUID hold that state between ticks
 * and are cleared when the entity leaves the level.
 */
package com.midalia.regionguard.protection;

import com.midalia.regionguard.RegionGuardMod;
import com.midalia.regionguard.flag.Flags;
import com.midalia.regionguard.region.CuboidRegion;
import com.midalia.regionguard.region.RegionManager;
import com.midalia.regionguard.storage.RegionStorage;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.neoforged.neoforge.event.entity.living.MobSpawnEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

public final class SpawnProtectionHandler {
    /**
     * Last position where each mob stood outside any region or inside one allowing mob entry; used
     * as the return spot when pushing out.
     */
    private final Map<UUID, Vec3> lastAllowedPositions = new HashMap<>();
    /**
     * Block last evaluated for each mob, so ticks inside the same block skip the region lookup.
     */
    private final Map<UUID, BlockPos> lastCheckedBlocks = new HashMap<>();

    @SubscribeEvent
    public void onSpawnPlacementCheck(MobSpawnEvent.PositionCheck event) {
        Mob mob = event.getEntity();
        if (mob == null || mob.level().isClientSide()) {
            return;
        }
        if (event.getSpawnType() == MobSpawnType.COMMAND) {
            return;
        }

        // The candidate spawn coordinates are turned into the block containing them for the region
        // lookup.
        BlockPos pos = BlockPos.containing(event.getX(), event.getY(), event.getZ());
        if (!canMobSpawn(mob, pos)) {
            // FAIL rejects this spawn position; allowed positions leave the event's result
            // unchanged.
            event.setResult(MobSpawnEvent.PositionCheck.Result.FAIL);
        }
    }

    @SubscribeEvent
    public void onFinalizeSpawn(FinalizeSpawnEvent event) {
        Mob mob = event.getEntity();
        if (mob == null || mob.level().isClientSide()) {
            return;
        }
        if (event.getSpawnType() == MobSpawnType.COMMAND) {
            return;
        }

        BlockPos pos = mob.blockPosition();
        if (!canMobSpawn(mob, pos)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public void onEntityJoinLevel(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide()) {
            return;
        }
        Entity entity = event.getEntity();
        if (!(entity instanceof Mob mob) || entity instanceof Player) {
            return;
        }

        // Mobs summoned by command or loaded with their chunk are not new spawns.
        boolean exempt = event.loadedFromDisk() || mob.getSpawnType() == MobSpawnType.COMMAND;
        // A disallowed new spawn is both cancelled and discarded, and none of the tracking below
        // runs for it.
        if (!exempt && !canMobSpawn(mob, entity.blockPosition())) {
            event.setCanceled(true);
            entity.discard();
            return;
        }

        // Seeding the block here means the mob's first tick in the same block does no extra work.
        lastCheckedBlocks.put(entity.getUUID(), entity.blockPosition());
        // Exempt mobs (loaded from disk or command-spawned) reach handleMobEntry with onJoin
        // false, so in a region without mob entry they are pushed out rather than removed.
        handleMobEntry(mob, !exempt, event);

        // For a new phantom, the check uses the block of the nearest player within 128 blocks
        // instead of the phantom's own block. A phantom is removed when spawning is not allowed
        // where that player stands.
        if (!exempt && entity instanceof Phantom phantom) {
            Player nearest = event.getLevel().getNearestPlayer(phantom, 128.0D);
            if (nearest != null && !canMobSpawn(mob, nearest.blockPosition())) {
                event.setCanceled(true);
                entity.discard();
            }
        }
    }

    @SubscribeEvent
    public void onEntityTick(EntityTickEvent.Post event) {
        if (event.getEntity().level().isClientSide()) {
            return;
        }
        Entity entity = event.getEntity();
        if (!(entity instanceof Mob mob) || entity instanceof Player) {
            return;
        }

        BlockPos currentPos = entity.blockPosition();
        // Same put-and-compare step as the join seeding: it stores the current block and returns
        // early if it matches the previous one.
        BlockPos lastPos = lastCheckedBlocks.put(entity.getUUID(), currentPos);
        if (currentPos.equals(lastPos)) {
            return;
        }

        handleMobEntry(mob, false, null);
    }

    @SubscribeEvent
    public void onEntityLeaveLevel(EntityLeaveLevelEvent event) {
        // Dropping both entries keeps the maps from growing with mobs that are gone.
        lastAllowedPositions.remove(event.getEntity().getUUID());
        lastCheckedBlocks.remove(event.getEntity().getUUID());
    }

    /**
     * The checks run in order: the MOB_SPAWNING flag (resolved by ProtectionChecks.query), no
     * region allows, MOB_ENTRY false denies, and a type with no id allows. A non-empty allow-only
     * list must match, and the deny-only list must not. With allow-only {"cow"}, a zombie is
     * refused, while a cow goes on to the deny list.
     */
    private boolean canMobSpawn(Mob mob, BlockPos pos) {
        if (!ProtectionChecks.query(mob.level(), pos, Flags.MOB_SPAWNING)) {
            return false;
        }

        // The cast assumes a server level; every caller returns early on the client side first.
        RegionManager manager = RegionGuardMod.get().regionStorage().getOrCreateManager((ServerLevel) mob.level());
        Optional<CuboidRegion> target = manager.highestPriorityRegionAt(pos);
        if (target.isEmpty()) {
            return true;
        }

        CuboidRegion region = target.get();
        if (!region.getFlag(Flags.MOB_ENTRY)) {
            return false;
        }

        String entityId = entityId(mob);
        if (entityId.isEmpty()) {
            return true;
        }

        Set<String> allowOnly = region.getFlag(Flags.MOB_SPAWNING_ALLOW_ONLY);
        if (!allowOnly.isEmpty() && !matches(allowOnly, entityId)) {
            return false;
        }

        Set<String> denyOnly = region.getFlag(Flags.MOB_SPAWNING_DENY_ONLY);
        return !matches(denyOnly, entityId);
    }

    /**
     * A mob with no region, or in a region allowing mob entry, just has its position recorded as
     * safe. Otherwise a joining mob with its event is cancelled and removed, a mob in the global
     * region is removed, and any other mob is pushed out.
     */
    private void handleMobEntry(Mob mob, boolean onJoin, EntityJoinLevelEvent event) {
        RegionManager manager = RegionGuardMod.get().regionStorage().getOrCreateManager((ServerLevel) mob.level());
        CuboidRegion target = manager.highestPriorityRegionAt(mob.blockPosition()).orElse(null);
        if (target == null || target.getFlag(Flags.MOB_ENTRY)) {
            lastAllowedPositions.put(mob.getUUID(), mob.position());
            return;
        }

        if (onJoin && event != null) {
            event.setCanceled(true);
            mob.discard();
            return;
        }
        if (RegionStorage.GLOBAL_REGION_ID.equals(target.id())) {
            mob.discard();
            return;
        }
        pushEntityOut(mob, target);
    }

    /**
     * The stored safe spot is reused unless it now lies inside the region. Velocity is zeroed, and
     * both maps are updated so the next tick sees an unchanged block and does nothing.
     */
    private void pushEntityOut(Entity entity, CuboidRegion region) {
        Vec3 safe = lastAllowedPositions.get(entity.getUUID());
        if (safe == null || region.contains(safe)) {
            safe = nearestOutside(region, entity.position());
        }

        entity.setPos(safe.x, safe.y, safe.z);
        entity.setDeltaMovement(Vec3.ZERO);
        lastAllowedPositions.put(entity.getUUID(), safe);
        lastCheckedBlocks.put(entity.getUUID(), BlockPos.containing(safe));
    }

    /**
     * Same nearest-face rule as the player handler, but 0.1 beyond the face. With min z 4, max z 7
     * and z = 4.2, distNorth is 0.2; if that is smallest, z becomes 3.9. Ties favor west, then
     * east, then north.
     */
    private Vec3 nearestOutside(CuboidRegion region, Vec3 pos) {
        double west = region.min().getX() - 0.1D;
        double east = region.max().getX() + 1.1D;
        double y = pos.y;
        double north = region.min().getZ() - 0.1D;
        double south = region.max().getZ() + 1.1D;

        double distWest = Math.abs(pos.x - region.min().getX());
        double distEast = Math.abs((region.max().getX() + 1.0D) - pos.x);
        double distNorth = Math.abs(pos.z - region.min().getZ());
        double distSouth = Math.abs((region.max().getZ() + 1.0D) - pos.z);
        double min = distWest;
        Vec3 target = new Vec3(west, y, pos.z);

        if (distEast < min) {
            min = distEast;
            target = new Vec3(east, y, pos.z);
        }
        if (distNorth < min) {
            min = distNorth;
            target = new Vec3(pos.x, y, north);
        }
        if (distSouth < min) {
            target = new Vec3(pos.x, y, south);
        }

        return target;
    }

    private String entityId(Entity entity) {
        ResourceLocation key = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        // Lowercased full id, or "" when the type has no registry key; canMobSpawn treats "" as
        // allowed.
        return key == null ? "" : key.toString().toLowerCase();
    }

    /**
     * Each list value is trimmed and lowercased, then compared with the full id or its path. For
     * "minecraft:zombie", the values "minecraft:zombie", " Zombie" and "zombie" all match.
     */
    private boolean matches(Set<String> values, String entityId) {
        String path = entityId.contains(":") ? entityId.substring(entityId.indexOf(':') + 1) : entityId;
        for (String value : values) {
            if (value == null) {
                continue;
            }
            String normalized = value.trim().toLowerCase();
            if (normalized.equals(entityId) || normalized.equals(path) || (!normalized.contains(":") && entityId.endsWith(":" + normalized))) {
                return true;
            }
        }
        return false;
    }
}
