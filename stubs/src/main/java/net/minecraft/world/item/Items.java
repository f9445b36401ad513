// Stand-in for Minecraft's Items: a block item for every block, plus the hanging-entity items and a stick.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    public static final Item AIR = BuiltInRegistries.ITEM.register("air", new Item());
    public static final Item ITEM_FRAME = BuiltInRegistries.ITEM.register("item_frame", new Item());
    public static final Item PAINTING = BuiltInRegistries.ITEM.register("painting", new Item());
    public static final Item STICK = BuiltInRegistries.ITEM.register("stick", new Item());

    static {
        // Every block but air gets a block item here, whereas Minecraft gives none to blocks such
        // as fire.
        for (ResourceLocation key : BuiltInRegistries.BLOCK.keySet()) {
            if (BuiltInRegistries.BLOCK.get(key) != Blocks.AIR) {
                BuiltInRegistries.ITEM.register(key.toString(), new BlockItem(BuiltInRegistries.BLOCK.get(key)));
            }
        }
    }

    private Items() {
    }
}
