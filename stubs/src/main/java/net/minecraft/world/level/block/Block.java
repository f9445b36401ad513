// Stand-in for Minecraft's Block: one state per block, and a block entity for containers.
package net.minecraft.world.level.block;

import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final BlockState defaultState = new BlockState(this);
    private final Function<BlockPos, BlockEntity> blockEntity;

    public Block() {
        this(null);
    }

    public Block(Function<BlockPos, BlockEntity> blockEntity) {
        this.blockEntity = blockEntity;
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    /**
     * Takes only a position, where Minecraft's EntityBlock.newBlockEntity also takes the block
     * state.
     */
    public BlockEntity newBlockEntity(BlockPos pos) {
        return blockEntity == null ? null : blockEntity.apply(pos);
    }
}
