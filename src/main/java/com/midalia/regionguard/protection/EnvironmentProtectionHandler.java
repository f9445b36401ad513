/*
 * Cancels explosions and fire spread by querying region flags at the affected position through
 * ProtectionChecks.query, with no player involved. Each explosion picks the tnt, creeper-explosion
 * or other-explosion flag from its direct source entity. Neighbor updates next to fire, and fire
 * placed by non-player entities, are checked against fire-spread.
 */
package com.midalia.regionguard.protection;

import com.midalia.regionguard.flag.Flags;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;

public final class EnvironmentProtectionHandler {
	@SubscribeEvent
	public void onExplosionStart(ExplosionEvent.Start event) {
		Level level = event.getLevel();
		// The explosion centre is floored to the block that contains it, so only that one block's
		// flags decide, not those of every block the blast reaches.
		BlockPos pos = BlockPos.containing(event.getExplosion().center());
		boolean allowed;
		Entity source = event.getExplosion().getDirectSourceEntity();
		if (source instanceof PrimedTnt) {
			allowed = ProtectionChecks.query(level, pos, Flags.TNT);
		} else if (source instanceof Creeper) {
			allowed = ProtectionChecks.query(level, pos, Flags.CREEPER_EXPLOSION);
		} else {
			allowed = ProtectionChecks.query(level, pos, Flags.OTHER_EXPLOSION);
		}
		if (!allowed) {
			event.setCanceled(true);
		}
	}

	@SubscribeEvent
	public void onNeighborNotify(BlockEvent.NeighborNotifyEvent event) {
		Level level = (Level) event.getLevel();
		BlockPos pos = event.getPos();
		// The fire-spread check runs if the notifying block or any of its six neighbours is fire.
		if (isFire(level, pos) || hasAdjacentFire(level, pos)) {
			if (!ProtectionChecks.query(level, pos, Flags.FIRE_SPREAD)) {
				event.setCanceled(true);
			}
		}
	}

	@SubscribeEvent
	public void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
		// Player placements are left to BlockProtectionHandler, so only fire placed by other
		// entities is judged here.
		if (event.getEntity() == null || event.getEntity() instanceof Player) {
			return;
		}
		if (isFire(event.getEntity().level(), event.getPos())) {
			if (!ProtectionChecks.query(event.getEntity().level(), event.getPos(), Flags.FIRE_SPREAD)) {
				event.setCanceled(true);
			}
		}
	}

	private boolean isFire(Level level, BlockPos pos) {
		return level.getBlockState(pos).getBlock() instanceof BaseFireBlock
				|| level.getBlockState(pos).is(Blocks.FIRE)
				|| level.getBlockState(pos).is(Blocks.SOUL_FIRE);
	}

	private boolean hasAdjacentFire(Level level, BlockPos pos) {
		for (Direction direction : Direction.values()) {
			if (isFire(level, pos.relative(direction))) {
				return true;
			}
		}
		return false;
	}
}
