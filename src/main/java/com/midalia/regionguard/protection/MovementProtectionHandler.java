/*
 * Runs on every server player tick and sends players back out of regions they may not enter, with
 * greeting and farewell messages when they cross region borders. The work only happens when the
 * player's block position has changed since the last check. The highest-priority region at the new
 * block decides the outcome: no region, an open region, or membership lets the player stay, and
 * anything else teleports them to a remembered safe spot. Three maps keyed by player UUID carry
 * state between ticks: the last checked block, the last allowed position, and the last region id,
 * where an empty string means no region.
 */
package com.midalia.regionguard.protection;

import com.midalia.regionguard.RegionGuardMod;
import com.midalia.regionguard.config.Texts;
import com.midalia.regionguard.flag.Flags;
import com.midalia.regionguard.region.CuboidRegion;
import com.midalia.regionguard.region.RegionManager;
import com.midalia.regionguard.storage.RegionStorage;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public final class MovementProtectionHandler {
    private final RegionGuardMod mod;
    /**
     * Position recorded on ticks when the player stood outside every region or inside one they may
     * enter; it is the first choice of teleport target on denial.
     */
    private final Map<UUID, Vec3> lastAllowedPositions = new HashMap<>();
    /**
     * Block last evaluated for each player, so ticks spent inside the same block skip the region
     * lookup.
     */
    private final Map<UUID, BlockPos> lastCheckedBlocks = new HashMap<>();
    /**
     * Region id the player was last in, with "" for none; comparing it with the current id tells
     * when to send a farewell and a greeting.
     */
    private final Map<UUID, String> lastRegions = new HashMap<>();

    public MovementProtectionHandler(RegionGuardMod mod) {
        this.mod = mod;
    }

    @SubscribeEvent
    public void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        BlockPos currentPos = player.blockPosition();
        // put both stores the new block and returns the previous one. On a player's first tick
        // lastPos is null, equals returns false, and the check runs.
        BlockPos lastPos = lastCheckedBlocks.put(player.getUUID(), currentPos);
        if (currentPos.equals(lastPos)) {
            return;
        }

        RegionManager manager = mod.regionStorage().getOrCreateManager(player.serverLevel());
        CuboidRegion target = manager.highestPriorityRegionAt(currentPos).orElse(null);
        String regionId = target == null ? "" : target.id();
        String lastRegionId = lastRegions.getOrDefault(player.getUUID(), "");

        if (target == null) {
            lastAllowedPositions.put(player.getUUID(), player.position());
            if (!lastRegionId.isEmpty()) {
                // The region may have been removed since the player entered it, in which case
                // ifPresent sends no farewell.
                manager.getRegion(lastRegionId).ifPresent(lastRegion -> sendFarewell(player, lastRegion));
            }
            lastRegions.put(player.getUUID(), "");
            return;
        }

        boolean allowed = target.getFlag(Flags.ENTRY) || target.isOwnerOrMember(player.getUUID());
        if (!allowed) {
            Vec3 safePos = lastAllowedPositions.get(player.getUUID());
            // The stored spot cannot be used if there is none or if it now lies inside the target
            // region. The previous-tick position xo/yo/zo is tried next, and nearestOutside is
            // used only if that is inside as well.
            if (safePos == null || target.contains(safePos)) {
                safePos = new Vec3(player.xo, player.yo, player.zo);
                if (target.contains(safePos)) {
                    // The fallback handed in is known to be inside the region, so nearestOutside
                    // computes an edge point from the current position instead of returning it.
                    safePos = nearestOutside(target, player.position(), safePos);
                }
            }

            // Taken before the teleport, because afterwards the player's position is the safe spot
            // and the difference would be zero.
            Vec3 push = safePos.subtract(player.position());
            player.teleportTo(
                    player.serverLevel(),
                    safePos.x,
                    safePos.y,
                    safePos.z,
                    player.getYRot(),
                    player.getXRot()
            );

            // Only when the safe spot is more than about 0.001 blocks away does the player get a
            // 0.2-blocks-per-tick nudge toward it.
            if (push.lengthSqr() > 1.0E-6D) {
                player.setDeltaMovement(push.normalize().scale(0.2D));
            }
            // Marks the entity so the changed velocity is sent to the client.
            player.hurtMarked = true;
            player.displayClientMessage(mod.locale().component("protection.entry_deny", Texts.of()), true);
            // Recording the safe block means the next tick does not re-run the check while the
            // player stays there. lastRegions is left unchanged, so no greeting is sent.
            lastCheckedBlocks.put(player.getUUID(), BlockPos.containing(safePos));
            return;
        }

        lastAllowedPositions.put(player.getUUID(), player.position());
        // Moving straight from region A into region B sends A's farewell and then B's greeting;
        // staying in B sends nothing further.
        if (!regionId.equals(lastRegionId)) {
            if (!lastRegionId.isEmpty()) {
                manager.getRegion(lastRegionId).ifPresent(lastRegion -> sendFarewell(player, lastRegion));
            }
            sendGreeting(player, target);
            lastRegions.put(player.getUUID(), regionId);
        }
    }

    /**
     * The global region never sends a greeting, and neither does a region whose cleaned greeting
     * is blank.
     */
    private void sendGreeting(ServerPlayer player, CuboidRegion region) {
        if (RegionStorage.GLOBAL_REGION_ID.equals(region.id())) {
            return;
        }

        String greeting = cleanMessage(region.getFlag(Flags.GREETING));
        if (!greeting.isBlank()) {
            player.displayClientMessage(mod.locale().legacyComponent(greeting), false);
        }
    }

    private void sendFarewell(ServerPlayer player, CuboidRegion region) {
        if (RegionStorage.GLOBAL_REGION_ID.equals(region.id())) {
            return;
        }

        String farewell = cleanMessage(region.getFlag(Flags.FAREWELL));
        if (!farewell.isBlank()) {
            player.displayClientMessage(mod.locale().legacyComponent(farewell), false);
        }
    }

    /**
     * null, "null" in any case, and the literal strings "" or '' all count as no message;
     * otherwise the text is trimmed, so "  Hi " becomes "Hi".
     */
    private String cleanMessage(String message) {
        if (message == null) {
            return "";
        }
        String cleaned = message.trim();
        if (cleaned.equalsIgnoreCase("null") || cleaned.equals("\"\"") || cleaned.equals("''")) {
            return "";
        }
        return cleaned;
    }

    /**
     * Returns the fallback if it is outside the region. Otherwise it moves pos straight out
     * through the closest of the four vertical faces, keeping y and the other horizontal axis.
     * Blocks min..max fill coordinates min to max+1, and the target sits 0.3 beyond that face. For
     * min x 0, max x 9 and x = 8.5, distEast is 1.5; if that is smallest, x becomes 11.3. Ties go
     * to west, then east, then north, because the comparisons are strict.
     */
    private Vec3 nearestOutside(CuboidRegion region, Vec3 pos, Vec3 fallback) {
        if (fallback != null && !region.contains(fallback)) {
            return fallback;
        }
        double x = pos.x;
        double y = pos.y;
        double z = pos.z;

        double west = region.min().getX() - 0.3D;
        double east = region.max().getX() + 1.3D;
        double north = region.min().getZ() - 0.3D;
        double south = region.max().getZ() + 1.3D;

        double distWest = Math.abs(x - region.min().getX());
        double distEast = Math.abs((region.max().getX() + 1.0D) - x);
        double distNorth = Math.abs(z - region.min().getZ());
        double distSouth = Math.abs((region.max().getZ() + 1.0D) - z);
        double min = distWest;
        Vec3 target = new Vec3(west, y, z);

        if (distEast < min) {
            min = distEast;
            target = new Vec3(east, y, z);
        }
        if (distNorth < min) {
            min = distNorth;
            target = new Vec3(x, y, north);
        }
        if (distSouth < min) {
            target = new Vec3(x, y, south);
        }
        return target;
    }
}
