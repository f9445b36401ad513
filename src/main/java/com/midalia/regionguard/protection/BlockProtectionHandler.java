/*
 * Cancels block breaks and placements by players whenever ProtectionChecks.allow refuses the
 * block-break or block-place flag at that position in the player's level.
 */
package com.midalia.regionguard.protection;

import com.midalia.regionguard.flag.Flags;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

public final class BlockProtectionHandler {
	@SubscribeEvent
	public void onBreak(BlockEvent.BreakEvent event) {
		Player player = event.getPlayer();
		// Break events with no player are skipped rather than checked.
		if (player == null) {
			return;
		}
		if (!ProtectionChecks.allow(player, player.level(), event.getPos(), Flags.BLOCK_BREAK)) {
			event.setCanceled(true);
		}
	}

	@SubscribeEvent
	public void onPlace(BlockEvent.EntityPlaceEvent event) {
		// Placements by non-player entities are ignored here.
		if (event.getEntity() instanceof Player player) {
			if (!ProtectionChecks.allow(player, player.level(), event.getPos(), Flags.BLOCK_PLACE)) {
				event.setCanceled(true);
			}
		}
	}
}
