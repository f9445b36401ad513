// Stand-in for Minecraft's ItemFrame.
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class ItemFrame extends HangingEntity {
    /**
     * Takes exactly EntityType<ItemFrame>, where Minecraft's accepts subtypes such as the glow
     * item frame's.
     */
    public ItemFrame(EntityType<ItemFrame> type, Level level) {
        super(type, level);
    }
}
