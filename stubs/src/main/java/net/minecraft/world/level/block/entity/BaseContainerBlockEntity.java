// Stand-in for Minecraft's BaseContainerBlockEntity: a block entity with an inventory.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;

public abstract class BaseContainerBlockEntity extends BlockEntity {
    protected BaseContainerBlockEntity(BlockPos pos) {
        super(pos);
    }
}
