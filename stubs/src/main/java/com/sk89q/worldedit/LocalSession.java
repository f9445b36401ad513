// Stand-in for WorldEdit's LocalSession: a player's two selection corners and the world they lie in.
package com.sk89q.worldedit;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.CuboidRegion;
import com.sk89q.worldedit.world.World;

public final class LocalSession {
    private World selectionWorld;
    private BlockVector3 pos1;
    private BlockVector3 pos2;

    public World getSelectionWorld() {
        return selectionWorld;
    }

    public void selectPrimary(World world, BlockVector3 pos) {
        if (world != selectionWorld) {
            pos2 = null;
        }
        selectionWorld = world;
        pos1 = pos;
    }

    public void selectSecondary(World world, BlockVector3 pos) {
        if (world != selectionWorld) {
            pos1 = null;
        }
        selectionWorld = world;
        pos2 = pos;
    }

    public CuboidRegion getSelection(World world) throws IncompleteRegionException {
        // The world is matched by identity here, where WorldEdit's getSelection compares worlds
        // with equals.
        if (world == null || world != selectionWorld || pos1 == null || pos2 == null) {
            throw new IncompleteRegionException();
        }
        return new CuboidRegion(pos1, pos2);
    }
}
