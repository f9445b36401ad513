// Stand-in for Minecraft's Explosion: its centre and the entity that caused it.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Explosion {
    private final Entity source;
    private final Vec3 center;

    public Explosion(Entity source, double x, double y, double z) {
        this.source = source;
        this.center = new Vec3(x, y, z);
    }

    public Vec3 center() {
        return center;
    }

    public Entity getDirectSourceEntity() {
        return source;
    }
}
