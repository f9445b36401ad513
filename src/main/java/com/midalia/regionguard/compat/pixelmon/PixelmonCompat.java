/*
 * Keeps entities whose type is registered under the Pixelmon namespace out of regions whose flags
 * forbid them, acting at spawn position checks, at level joins, and on ticks after the entity
 * changes block. A forbidden spawn position is failed, and a forbidden join of a newly created
 * entity is cancelled and discarded. Any other violation moves the entity back to its last allowed
 * position, or just past the region's nearest horizontal edge. Two maps keyed by entity UUID, the
 * last allowed position and the last checked block, are filled by the join and tick paths and
 * cleared when the entity leaves. Owned entities answer to the PIXELMON_PLAYER flag, and wild ones
 * to PIXELMON_SPAWN and PIXELMON_ENTRY.
 */
package com.midalia.regionguard.compat.pixelmon;

import com.midalia.regionguard.RegionGuardMod;
import com.midalia.regionguard.RegionGuardServerConfig;
import com.midalia.regionguard.flag.Flags;
import com.midalia.regionguard.region.CuboidRegion;
import com.midalia.regionguard.region.RegionManager;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.entity.living.MobSpawnEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

public final class PixelmonCompat {
    private static final String PIXELMON_NAMESPACE = "pixelmon";

    /**
     * Evaluated once, when this object is constructed.
     */
    private final boolean loaded = ModList.get().isLoaded("pixelmon");
    private final Map<UUID, Vec3> lastAllowedPositions = new HashMap<>();
    private final Map<UUID, BlockPos> lastCheckedBlocks = new HashMap<>();

    /**
     * All three switches must be on: the mod is present, the file config allows it, and the server
     * config allows it.
     */
    public boolean isLoaded() {
        return this.loaded
                && RegionGuardMod.get().fileConfig().data().enablePixelmonCompat
                && RegionGuardServerConfig.enablePixelmonCompat();
    }

    @SubscribeEvent
    public void onMobSpawnPositionCheck(MobSpawnEvent.PositionCheck event) {
        if (!isLoaded()) {
            return;
        }
        Mob mob = event.getEntity();
        if (!isPixelmonEntity(mob)) {
            return;
        }

        // BlockPos.containing floors each coordinate, so x = -0.5 maps to block -1.
        BlockPos pos = BlockPos.containing(event.getX(), event.getY(), event.getZ());
        RegionManager manager = RegionGuardMod.get().regionStorage().getOrCreateManager(event.getLevel().getLevel());
        Optional<CuboidRegion> region = manager.highestPriorityRegionAt(pos);
        if (region.isEmpty()) {
            return;
        }

        CuboidRegion target = region.get();
        if (isPlayerOwned(mob)) {
            if (!target.getFlag(Flags.PIXELMON_PLAYER)) {
                event.setResult(MobSpawnEvent.PositionCheck.Result.FAIL);
            }
            return;
        }

        // Wild spawns need both flags, so a mob is never spawned where the entry check would push
        // it straight back out.
        if (!target.getFlag(Flags.PIXELMON_SPAWN) || !target.getFlag(Flags.PIXELMON_ENTRY)) {
            event.setResult(MobSpawnEvent.PositionCheck.Result.FAIL);
        }
    }

    @SubscribeEvent
    public void onEntityJoinLevel(EntityJoinLevelEvent event) {
        if (!isLoaded() || event.getLevel().isClientSide()) {
            return;
        }
        Entity entity = event.getEntity();
        if (!isPixelmonEntity(entity)) {
            return;
        }
        // Seeding the block here stops the first tick at the same block from repeating the join
        // check.
        lastCheckedBlocks.put(entity.getUUID(), entity.blockPosition());
        // Only entities not loaded from disk count as a join, so saved entities found inside a
        // forbidden region are pushed out rather than discarded.
        handlePixelmonPosition(entity, !event.loadedFromDisk(), event);
    }

    @SubscribeEvent
    public void onEntityTick(EntityTickEvent.Post event) {
        if (!isLoaded() || event.getEntity().level().isClientSide()) {
            return;
        }
        Entity entity = event.getEntity();
        if (!isPixelmonEntity(entity)) {
            return;
        }
        // Only re-check when the entity has moved to a different block.
        BlockPos currentBlock = entity.blockPosition();
        // put returns the old value, or null for an unseen UUID, and null never equals a position,
        // so that case is checked.
        BlockPos previousBlock = lastCheckedBlocks.put(entity.getUUID(), currentBlock);
        if (currentBlock.equals(previousBlock)) {
            return;
        }
        handlePixelmonPosition(entity, false, null);
    }

    @SubscribeEvent
    public void onEntityLeaveLevel(EntityLeaveLevelEvent event) {
        // Runs even when compat is off, so entries never outlive the entity.
        lastAllowedPositions.remove(event.getEntity().getUUID());
        lastCheckedBlocks.remove(event.getEntity().getUUID());
    }

    private void handlePixelmonPosition(Entity entity, boolean join, EntityJoinLevelEvent joinEvent) {
        // The cast relies on both callers returning early for client-side levels.
        RegionManager manager = RegionGuardMod.get().regionStorage().getOrCreateManager((ServerLevel) entity.level());
        // Outside every region, the current position becomes the fallback target for later pushes.
        CuboidRegion region = manager.highestPriorityRegionAt(entity.blockPosition()).orElse(null);
        if (region == null) {
            lastAllowedPositions.put(entity.getUUID(), entity.position());
            return;
        }

        boolean playerOwned = isPlayerOwned(entity);
        if (playerOwned) {
            if (!region.getFlag(Flags.PIXELMON_PLAYER)) {
                // joinEvent is null on ticks, and join is false for disk loads, so both of those
                // cases push the entity instead.
                if (join && joinEvent != null) {
                    joinEvent.setCanceled(true);
                    entity.discard();
                } else {
                    pushEntityOut(entity, region);
                }
                return;
            }
            lastAllowedPositions.put(entity.getUUID(), entity.position());
            return;
        }

        if (!region.getFlag(Flags.PIXELMON_ENTRY)) {
            if (join && joinEvent != null) {
                joinEvent.setCanceled(true);
                entity.discard();
            } else {
                pushEntityOut(entity, region);
            }
            return;
        }
        lastAllowedPositions.put(entity.getUUID(), entity.position());
    }

    private void pushEntityOut(Entity entity, CuboidRegion region) {
        Vec3 safe = lastAllowedPositions.get(entity.getUUID());
        // A recorded position that now lies inside this region, or no record at all, falls back to
        // the nearest edge.
        if (safe == null || region.contains(safe)) {
            safe = nearestOutside(region, entity.position());
        }
        entity.setPos(safe.x, safe.y, safe.z);
        entity.setDeltaMovement(Vec3.ZERO);
        // Recording the new block in both maps means the next tick sees no block change and does
        // not check the entity again.
        lastAllowedPositions.put(entity.getUUID(), safe);
        lastCheckedBlocks.put(entity.getUUID(), BlockPos.containing(safe));
    }

    // Picks the point just past the closest horizontal edge of the region, keeping the current height.
    private Vec3 nearestOutside(CuboidRegion region, Vec3 current) {
        double minX = region.min().getX() - 0.1D;
        double maxX = region.max().getX() + 1.1D;
        double y = current.y;
        double minZ = region.min().getZ() - 0.1D;
        double maxZ = region.max().getZ() + 1.1D;

        // Distances run to block faces, and max + 1 is the far face of the last block. With min x
        // 0, max x 9, min z 0, max z 20 and the entity at (8.5, 3): dxMin 8.5, dxMax 1.5, dzMin 3,
        // dzMax 18, giving (10.1, y, 3).
        double dxMin = Math.abs(current.x - region.min().getX());
        double dxMax = Math.abs((region.max().getX() + 1D) - current.x);
        double dzMin = Math.abs(current.z - region.min().getZ());
        double dzMax = Math.abs((region.max().getZ() + 1D) - current.z);

        // Strict less-than keeps the earlier edge on ties, in the order min X, max X, min Z, max
        // Z.
        double best = dxMin;
        Vec3 result = new Vec3(minX, y, current.z);
        if (dxMax < best) {
            best = dxMax;
            result = new Vec3(maxX, y, current.z);
        }
        if (dzMin < best) {
            best = dzMin;
            result = new Vec3(current.x, y, minZ);
        }
        if (dzMax < best) {
            result = new Vec3(current.x, y, maxZ);
        }
        return result;
    }

    private boolean isPixelmonEntity(Entity entity) {
        ResourceLocation key = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        // Only the namespace of the type's registry key is compared, so every entity type in that
        // namespace counts.
        return key != null && PIXELMON_NAMESPACE.equals(key.getNamespace());
    }

    private boolean isPlayerOwned(Entity entity) {
        if (entity instanceof TamableAnimal tamable) {
            // Owned if an owner UUID is stored, or if the owner resolves to a Player.
            return tamable.getOwnerUUID() != null || tamable.getOwner() instanceof Player;
        }
        // Pixelmon entities are not TamableAnimal, so probe common owner accessors reflectively.
        for (String methodName : new String[]{"getOwnerUUID", "getOwnerUuid", "getOwnerId", "getOwner"}) {
            try {
                // getMethod finds only public methods, inherited ones included. A missing method
                // or a failed call is swallowed, and so is a null or non-matching result, so the
                // next name is tried.
                Method method = entity.getClass().getMethod(methodName);
                Object value = method.invoke(entity);
                if (value instanceof UUID) {
                    return true;
                }
                if (value instanceof Player) {
                    return true;
                }
            } catch (ReflectiveOperationException ignored) {
            }
        }
        // No accessor produced a UUID or a Player, so the entity is treated as wild.
        return false;
    }
}
