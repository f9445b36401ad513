// Stand-in for Minecraft's Painting.
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Painting extends HangingEntity {
    /**
     * Minecraft's also accepts EntityType<? extends Painting>.
     */
    public Painting(EntityType<Painting> type, Level level) {
        super(type, level);
    }
}
