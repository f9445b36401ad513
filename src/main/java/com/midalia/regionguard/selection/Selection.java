/*
 * Holds a two-corner selection that may be partial, and turns a finished one into a CuboidRegion
 * whose corners are ordered on each axis.
 */
package com.midalia.regionguard.selection;

import com.midalia.regionguard.region.CuboidRegion;

import net.minecraft.core.BlockPos;

// The two corners a player selected; either may still be missing.
public record Selection(BlockPos pos1, BlockPos pos2) {

    public boolean isComplete() {
        return pos1 != null && pos2 != null;
    }

    /**
     * Call only after isComplete; a null corner throws NullPointerException. Example: pos1
     * (5,70,-2) and pos2 (1,64,3) give min (1,64,-2) and max (5,70,3).
     */
    public CuboidRegion toRegion(final String id, final String dimensionId) {
        final BlockPos min = new BlockPos(Math.min(pos1.getX(), pos2.getX()), Math.min(pos1.getY(), pos2.getY()), Math.min(pos1.getZ(), pos2.getZ()));
        final BlockPos max = new BlockPos(Math.max(pos1.getX(), pos2.getX()), Math.max(pos1.getY(), pos2.getY()), Math.max(pos1.getZ(), pos2.getZ()));
        return new CuboidRegion(id, dimensionId, min, max);
    }
}
