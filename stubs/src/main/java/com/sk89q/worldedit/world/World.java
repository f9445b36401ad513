// Stand-in for WorldEdit's World: the world a selection is made in.
package com.sk89q.worldedit.world;

public final class World {
    private final String name;

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
