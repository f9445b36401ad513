/*
 * Static rule checks that decide whether an action at a position is allowed, based on the
 * highest-priority region there. Each player check follows the same path: no region (including any
 * non-server level) allows the action; owners and members pass for bypassable flags; block or
 * entity id lists are checked where relevant; and the flag is then resolved by allowedInRegion. A
 * build-related flag with no explicit value falls back to BUILD. Every player denial also sends an
 * action-bar message to the player.
 */
package com.midalia.regionguard.protection;

import com.midalia.regionguard.RegionGuardMod;
import com.midalia.regionguard.config.Texts;
import com.midalia.regionguard.flag.FlagKey;
import com.midalia.regionguard.flag.Flags;
import com.midalia.regionguard.region.CuboidRegion;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public final class ProtectionChecks {
    private ProtectionChecks() {
    }

    public static boolean allow(Player player, Level level, BlockPos pos, FlagKey<Boolean> flag) {
        CuboidRegion region = regionAt(level, pos);
        if (region == null) {
            return true;
        }
        if (hasBypass(player, region, flag)) {
            return true;
        }

        boolean allowed = allowedInRegion(region, flag);
        if (!allowed) {
            sendDenyMessage(player, flag, region);
        }

        return allowed;
    }

    /**
     * Checks run in this order: bypass, interact deny list, interact allow list, and for
     * containers the chest deny list, chest allow list and CHEST_ACCESS flag, then the general
     * INTERACT flag. Because deny is checked first, a block on both lists is denied. A container
     * that passes CHEST_ACCESS still needs INTERACT to be allowed.
     */
    public static boolean allowBlockInteraction(Player player, Level level, BlockPos pos, Block block, boolean containerLike) {
        CuboidRegion region = regionAt(level, pos);
        if (region == null) {
            return true;
        }
        if (hasBypass(player, region, Flags.INTERACT)) {
            return true;
        }

        // List entries may name a block either by its full id such as "minecraft:chest" or by its
        // path "chest"; both forms are tested.
        String fullId = BuiltInRegistries.BLOCK.getKey(block).toString();
        String path = BuiltInRegistries.BLOCK.getKey(block).getPath();

        if (matches(region.getFlag(Flags.INTERACT_DENY), fullId, path)) {
            sendDenyMessage(player, Flags.INTERACT, region);
            return false;
        }
        if (matches(region.getFlag(Flags.INTERACT_ALLOW), fullId, path)) {
            return true;
        }

        if (containerLike) {
            if (matches(region.getFlag(Flags.CHEST_ACCESS_DENY), fullId, path)) {
                sendDenyMessage(player, Flags.CHEST_ACCESS, region);
                return false;
            }
            if (matches(region.getFlag(Flags.CHEST_ACCESS_ALLOW), fullId, path)) {
                return true;
            }
            boolean allowed = allowedInRegion(region, Flags.CHEST_ACCESS);
            if (!allowed) {
                sendDenyMessage(player, Flags.CHEST_ACCESS, region);
                return false;
            }
        }

        boolean generalAllowed = allowedInRegion(region, Flags.INTERACT);
        if (!generalAllowed) {
            sendDenyMessage(player, Flags.INTERACT, region);
        }

        return generalAllowed;
    }

    /**
     * Works like allowBlockInteraction without the container step; the region is taken at the
     * entity's block, not the player's.
     */
    public static boolean allowEntityInteraction(Player player, Level level, Entity entity) {
        CuboidRegion region = regionAt(level, entity.blockPosition());
        if (region == null) {
            return true;
        }
        if (hasBypass(player, region, Flags.INTERACT)) {
            return true;
        }

        String fullId = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).toString();
        String path = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).getPath();

        if (matches(region.getFlag(Flags.INTERACT_DENY), fullId, path)) {
            sendDenyMessage(player, Flags.INTERACT, region);
            return false;
        }
        if (matches(region.getFlag(Flags.INTERACT_ALLOW), fullId, path)) {
            return true;
        }

        boolean allowed = allowedInRegion(region, Flags.INTERACT);
        if (!allowed) {
            sendDenyMessage(player, Flags.INTERACT, region);
        }

        return allowed;
    }

    /**
     * Breaking a hanging entity is governed by BLOCK_BREAK at the entity's block, with the same
     * BUILD fallback as breaking a block.
     */
    public static boolean allowHangingEntityBreak(Player player, Level level, Entity entity) {
        CuboidRegion region = regionAt(level, entity.blockPosition());
        if (region == null) {
            return true;
        }
        if (hasBypass(player, region, Flags.BLOCK_BREAK)) {
            return true;
        }

        boolean allowed = allowedInRegion(region, Flags.BLOCK_BREAK);
        if (!allowed) {
            sendDenyMessage(player, Flags.BLOCK_BREAK, region);
        }

        return allowed;
    }

    /**
     * Placing a hanging entity is governed by BLOCK_PLACE at the target position.
     */
    public static boolean allowHangingEntityPlace(Player player, Level level, BlockPos pos) {
        CuboidRegion region = regionAt(level, pos);
        if (region == null) {
            return true;
        }
        if (hasBypass(player, region, Flags.BLOCK_PLACE)) {
            return true;
        }

        boolean allowed = allowedInRegion(region, Flags.BLOCK_PLACE);
        if (!allowed) {
            sendDenyMessage(player, Flags.BLOCK_PLACE, region);
        }

        return allowed;
    }

    /**
     * Same flag resolution with no player, no bypass and no message. It returns true where there
     * is no region or the level is not a server level.
     */
    public static boolean query(Level level, BlockPos pos, FlagKey<Boolean> flag) {
        CuboidRegion region = regionAt(level, pos);
        return region == null || allowedInRegion(region, flag);
    }

    /**
     * Unlike allow, this returns false where there is no region, since there is nothing to bypass.
     */
    public static boolean canBypass(Player player, Level level, BlockPos pos, FlagKey<Boolean> flag) {
        CuboidRegion region = regionAt(level, pos);
        return region != null && hasBypass(player, region, flag);
    }

    public static boolean allowPassiveEntityDamage(Player player, Level level, Entity target) {
        CuboidRegion region = regionAt(level, target.blockPosition());
        if (region == null) {
            return true;
        }
        if (hasBypass(player, region, Flags.PASSIVE_ENTITY_DAMAGE)) {
            return true;
        }
        // Only passive mob categories are protected; damaging any other entity type is allowed
        // here.
        if (!isPassiveEntity(target.getType())) {
            return true;
        }

        boolean allowed = allowedInRegion(region, Flags.PASSIVE_ENTITY_DAMAGE);
        if (!allowed) {
            sendDenyMessage(player, Flags.PASSIVE_ENTITY_DAMAGE, region);
        }

        return allowed;
    }

    /**
     * Passive means one of six MobCategory values; monsters and every other category return false.
     */
    public static boolean isPassiveEntity(EntityType<?> type) {
        MobCategory category = type.getCategory();
        return category == MobCategory.CREATURE
                || category == MobCategory.AXOLOTLS
                || category == MobCategory.WATER_AMBIENT
                || category == MobCategory.WATER_CREATURE
                || category == MobCategory.UNDERGROUND_WATER_CREATURE
                || category == MobCategory.AMBIENT;
    }

    /**
     * An explicit flag always wins. An unset build-related flag takes BUILD, and any other unset
     * flag takes its default. For example, with build=false and no block_break flag, breaking is
     * denied; with block_break=true set, it is allowed.
     */
    private static boolean allowedInRegion(CuboidRegion region, FlagKey<Boolean> flag) {
        if (region.hasExplicitFlag(flag)) {
            return region.getFlag(flag);
        }
        if (isBuildRelated(flag)) {
            return region.getFlag(Flags.BUILD);
        }
        return region.getFlag(flag);
    }

    /**
     * A null return makes every caller treat the position as unprotected.
     */
    private static CuboidRegion regionAt(Level level, BlockPos pos) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return null;
        }
        return RegionGuardMod.get().regionStorage()
                .getOrCreateManager(serverLevel)
                .highestPriorityRegionAt(pos)
                .orElse(null);
    }

    /**
     * Owners and members bypass only the build-related flags, ENTRY and PASSIVE_ENTITY_DAMAGE. A
     * null player never bypasses.
     */
    private static boolean hasBypass(Player player, CuboidRegion region, FlagKey<Boolean> flag) {
        if (player == null) {
            return false;
        }
        if (isBuildRelated(flag) || flag == Flags.ENTRY || flag == Flags.PASSIVE_ENTITY_DAMAGE) {
            return region.isOwnerOrMember(player.getUUID());
        }
        return false;
    }

    private static boolean isBuildRelated(FlagKey<Boolean> flag) {
        return flag == Flags.BLOCK_BREAK
                || flag == Flags.BLOCK_PLACE
                || flag == Flags.INTERACT
                || flag == Flags.USE
                || flag == Flags.CHEST_ACCESS;
    }

    /**
     * Exact, case-sensitive set membership. A null or empty set never matches, and null candidates
     * are skipped.
     */
    private static boolean matches(Set<String> values, String... candidates) {
        if (values == null || values.isEmpty()) {
            return false;
        }
        for (String candidate : candidates) {
            if (candidate == null) {
                continue;
            }
            if (values.contains(candidate)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Non-server players get no message. ENTRY always uses the locale entry text. Otherwise a
     * non-blank custom DENY_MESSAGE is shown if it is set on the region itself, or if the config
     * does not let the locale override it. Failing both, the locale's generic deny text is used.
     */
    private static void sendDenyMessage(Player player, FlagKey<Boolean> flag, CuboidRegion region) {
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return;
        }
        if (flag == Flags.ENTRY) {
            serverPlayer.displayClientMessage(RegionGuardMod.get().locale().component("protection.entry_deny", Texts.of()), true);
            return;
        }
        String custom = region.getFlag(Flags.DENY_MESSAGE);
        if (custom != null && !custom.isBlank()
                && (region.hasExplicitFlag(Flags.DENY_MESSAGE) || !RegionGuardMod.get().fileConfig().data().localeOverridesDenyMessage)) {
            serverPlayer.displayClientMessage(RegionGuardMod.get().locale().legacyComponent(custom), true);
            return;
        }
        serverPlayer.displayClientMessage(RegionGuardMod.get().locale().component("protection.deny_message", Texts.of()), true);
    }
}
