/*
 * Guards right-clicks on blocks and with held block items, cancelling the event with a FAIL result
 * when a region check refuses. Block clicks first catch frame and painting placement. Then they
 * check the clicked block and any identical block directly above or below it, using the container
 * rules for storage-like blocks and the USE flag for the rest. Any exception during a check is
 * logged and the click is denied.
 */
package com.midalia.regionguard.protection;

import com.midalia.regionguard.RegionGuardMod;
import com.midalia.regionguard.flag.Flags;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EnderChestBlock;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public final class InteractionProtectionHandler {
	@SubscribeEvent
	public void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
		try {
			Player player = event.getEntity();
			Level level = player.level();
			BlockPos pos = event.getPos();
			// Frame and painting items are recognised by substrings of their registry path. The
			// placement check uses the block next to the clicked face, where the entity would
			// hang.
			ResourceLocation heldItemKey = BuiltInRegistries.ITEM.getKey(event.getItemStack().getItem());
			if (heldItemKey != null) {
				String heldPath = heldItemKey.getPath();
				if ((heldPath.contains("item_frame") || heldPath.contains("glow_item_frame") || heldPath.contains("painting"))
						&& !ProtectionChecks.allowHangingEntityPlace(player, level, pos.relative(event.getFace()))) {
					event.setCancellationResult(InteractionResult.FAIL);
					event.setCanceled(true);
					return;
				}
			}
			// Every listed position must pass and the first refusal cancels, so a stacked pair of
			// the same block is refused if either half is protected.
			for (BlockPos checkPos : positionsToCheck(level, pos)) {
				BlockState state = level.getBlockState(checkPos);
				Block block = state.getBlock();
				BlockEntity blockEntity = level.getBlockEntity(checkPos);
				boolean containerLike = isContainerLike(block, blockEntity);
				if (!ProtectionChecks.allowBlockInteraction(player, level, checkPos, block, containerLike)) {
					event.setCancellationResult(InteractionResult.FAIL);
					event.setCanceled(true);
					return;
				}
				// Non-container blocks also need the USE flag, while container-like ones rely on
				// allowBlockInteraction alone.
				if (!containerLike && !ProtectionChecks.allow(player, level, checkPos, Flags.USE)) {
					event.setCancellationResult(InteractionResult.FAIL);
					event.setCanceled(true);
					return;
				}
			}
		} catch (Exception exception) {
			RegionGuardMod.LOGGER.error(RegionGuardMod.get().locale().get("protection.check_failed"), exception);
			event.setCancellationResult(InteractionResult.FAIL);
			event.setCanceled(true);
		}
	}

	@SubscribeEvent
	public void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
		try {
			Player player = event.getEntity();
			if (player == null || player.level().isClientSide()) {
				return;
			}
			if (event.getItemStack().getItem() instanceof BlockItem) {
				// The place check uses the player's own block position, not the spot where the
				// block would land.
				if (!ProtectionChecks.allow(player, player.level(), player.blockPosition(), Flags.BLOCK_PLACE)) {
					event.setCancellationResult(InteractionResult.FAIL);
					event.setCanceled(true);
				}
			}
		} catch (Exception exception) {
			RegionGuardMod.LOGGER.error(RegionGuardMod.get().locale().get("protection.check_failed"), exception);
			event.setCancellationResult(InteractionResult.FAIL);
			event.setCanceled(true);
		}
	}

	/**
	 * Returns the clicked position first, then the blocks above and below when they are the same
	 * block type. For a lone block the list holds only the clicked position.
	 */
	private List<BlockPos> positionsToCheck(Level level, BlockPos pos) {
		List<BlockPos> positions = new ArrayList<>();
		positions.add(pos);
		Block block = level.getBlockState(pos).getBlock();
		if (level.getBlockState(pos.above()).getBlock() == block) {
			positions.add(pos.above());
		}
		if (level.getBlockState(pos.below()).getBlock() == block) {
			positions.add(pos.below());
		}
		return positions;
	}

	/**
	 * Ender chests count even without a block entity. Otherwise the block entity must be a
	 * container or menu-provider type, or its lowercased fully qualified class name, package
	 * included, must contain one of the listed substrings. For example, a class named StorageUnit
	 * matches on "storage".
	 */
	private boolean isContainerLike(Block block, BlockEntity blockEntity) {
		if (block instanceof EnderChestBlock) {
			return true;
		}
		if (blockEntity == null) {
			return false;
		}
		String name = blockEntity.getClass().getName().toLowerCase(Locale.ROOT);
		return blockEntity instanceof BaseContainerBlockEntity
				|| blockEntity instanceof WorldlyContainer
				|| blockEntity instanceof MenuProvider
				|| name.contains("container")
				|| name.contains("chest")
				|| name.contains("barrel")
				|| name.contains("shulker")
				|| name.contains("lootr")
				|| name.contains("pc")
				|| name.contains("storage")
				|| name.contains("locker")
				|| name.contains("crate");
	}
}
