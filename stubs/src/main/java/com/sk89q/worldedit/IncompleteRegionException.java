// Stand-in for WorldEdit's IncompleteRegionException: a selection still misses a corner.
package com.sk89q.worldedit;

public class IncompleteRegionException extends Exception {
    public IncompleteRegionException() {
        super("Make a region selection first.");
    }
}
