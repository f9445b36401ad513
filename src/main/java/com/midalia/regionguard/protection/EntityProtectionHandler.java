/*
 * Cancels player attacks and interactions on entities, lightning strikes, and newly placed hanging
 * entities when the region checks in ProtectionChecks refuse them. In every player handler,
 * hanging entities such as frames and paintings go through the hanging-entity checks instead of
 * the general entity ones. Join events are handled only on the server.
 */
package com.midalia.regionguard.protection;

import com.midalia.regionguard.flag.Flags;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.decoration.HangingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public final class EntityProtectionHandler {
	@SubscribeEvent
	public void onAttackEntity(AttackEntityEvent event) {
		Player player = event.getEntity();
		Entity target = event.getTarget();
		// A hanging entity is judged by the break check alone, and the interaction and
		// passive-damage checks are skipped for it.
		if (target instanceof HangingEntity) {
			if (!ProtectionChecks.allowHangingEntityBreak(player, player.level(), target)) {
				event.setCanceled(true);
			}
			return;
		}
		// Interaction is checked before passive-entity damage, so either one can shield the
		// target, and the first refusal cancels.
		if (!ProtectionChecks.allowEntityInteraction(player, player.level(), target)) {
			event.setCanceled(true);
			return;
		}
		if (!ProtectionChecks.allowPassiveEntityDamage(player, player.level(), target)) {
			event.setCanceled(true);
		}
	}

	@SubscribeEvent
	public void onInteractEntity(PlayerInteractEvent.EntityInteractSpecific event) {
		Player player = event.getEntity();
		if (event.getTarget() instanceof HangingEntity) {
			if (!ProtectionChecks.allowHangingEntityBreak(player, player.level(), event.getTarget())) {
				event.setCancellationResult(InteractionResult.FAIL);
				event.setCanceled(true);
			}
			return;
		}
		if (!ProtectionChecks.allowEntityInteraction(player, player.level(), event.getTarget())) {
			event.setCancellationResult(InteractionResult.FAIL);
			event.setCanceled(true);
		}
	}

	/**
	 * Same checks as the specific-interaction handler, also reporting FAIL as the cancellation
	 * result.
	 */
	@SubscribeEvent
	public void onInteractEntity(PlayerInteractEvent.EntityInteract event) {
		Player player = event.getEntity();
		if (event.getTarget() instanceof HangingEntity) {
			if (!ProtectionChecks.allowHangingEntityBreak(player, player.level(), event.getTarget())) {
				event.setCancellationResult(InteractionResult.FAIL);
				event.setCanceled(true);
			}
			return;
		}
		if (!ProtectionChecks.allowEntityInteraction(player, player.level(), event.getTarget())) {
			event.setCancellationResult(InteractionResult.FAIL);
			event.setCanceled(true);
		}
	}

	@SubscribeEvent
	public void onEntityJoinLevel(EntityJoinLevelEvent event) {
		if (event.getLevel().isClientSide()) {
			return;
		}
		Entity entity = event.getEntity();
		if (entity instanceof LightningBolt) {
			// The bolt's block position is tested against the THUNDER flag, and a refused bolt is
			// both cancelled and discarded.
			if (!ProtectionChecks.query(event.getLevel(), BlockPos.containing(entity.position()), Flags.THUNDER)) {
				event.setCanceled(true);
				entity.discard();
			}
			return;
		}
		// Hanging entities read back from saved chunks are left alone, so only newly created ones
		// are checked.
		if (!(entity instanceof HangingEntity) || event.loadedFromDisk()) {
			return;
		}
		// Candidates are players within 6 blocks of the entity's bounding box. If none are found,
		// neither loop runs and the entity stays.
		List<Player> nearbyPlayers = event.getLevel().getEntitiesOfClass(Player.class, entity.getBoundingBox().inflate(6.0));
		BlockPos pos = BlockPos.containing(entity.position());
		// Any nearby player may be the one who placed it, so one who may place here lets it stay.
		for (Player player : nearbyPlayers) {
			if (ProtectionChecks.canBypass(player, player.level(), pos, Flags.BLOCK_PLACE)) {
				return;
			}
		}
		// Otherwise one refused player is enough: with players A and B nearby, A refused and B
		// allowed without bypass, the entity is removed.
		for (Player player : nearbyPlayers) {
			if (!ProtectionChecks.allowHangingEntityPlace(player, player.level(), pos)) {
				event.setCanceled(true);
				entity.discard();
				return;
			}
		}
	}
}
