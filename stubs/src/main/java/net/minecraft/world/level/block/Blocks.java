// Stand-in for Minecraft's Blocks: the blocks the console can place.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.entity.ChestBlockEntity;

public final class Blocks {
    public static final Block AIR = register("air", new Block());
    public static final Block STONE = register("stone", new Block());
    public static final Block DIRT = register("dirt", new Block());
    public static final Block OAK_PLANKS = register("oak_planks", new Block());
    /**
     * These are plain Block instances here, where Minecraft gives doors, levers, buttons, crafting
     * tables, TNT and chests their own Block subclasses.
     */
    public static final Block OAK_DOOR = register("oak_door", new Block());
    public static final Block LEVER = register("lever", new Block());
    public static final Block STONE_BUTTON = register("stone_button", new Block());
    public static final Block CRAFTING_TABLE = register("crafting_table", new Block());
    public static final Block TNT = register("tnt", new Block());
    public static final Block CHEST = register("chest", new Block(ChestBlockEntity::new));
    public static final Block ENDER_CHEST = register("ender_chest", new EnderChestBlock());
    public static final Block FIRE = register("fire", new BaseFireBlock());
    public static final Block SOUL_FIRE = register("soul_fire", new BaseFireBlock());

    private Blocks() {
    }

    private static Block register(String id, Block block) {
        return BuiltInRegistries.BLOCK.register(id, block);
    }
}
