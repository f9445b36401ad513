// Stand-in for Minecraft's EntityType: the registered kinds of entity the console can spawn.
package net.minecraft.world.entity;

import java.util.function.BiFunction;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.decoration.Painting;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public final class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER = register("player", null, MobCategory.MISC);
    /**
     * A plain Mob here, where Minecraft creates a Zombie; COW and SHEEP likewise make plain Mobs.
     */
    public static final EntityType<Mob> ZOMBIE = register("zombie", Mob::new, MobCategory.MONSTER);
    public static final EntityType<Creeper> CREEPER = register("creeper", Creeper::new, MobCategory.MONSTER);
    public static final EntityType<Phantom> PHANTOM = register("phantom", Phantom::new, MobCategory.MONSTER);
    public static final EntityType<Mob> COW = register("cow", Mob::new, MobCategory.CREATURE);
    public static final EntityType<Mob> SHEEP = register("sheep", Mob::new, MobCategory.CREATURE);
    public static final EntityType<ItemFrame> ITEM_FRAME = register("item_frame", ItemFrame::new, MobCategory.MISC);
    public static final EntityType<Painting> PAINTING = register("painting", Painting::new, MobCategory.MISC);
    public static final EntityType<LightningBolt> LIGHTNING_BOLT = register("lightning_bolt", LightningBolt::new, MobCategory.MISC);
    public static final EntityType<PrimedTnt> TNT = register("tnt", PrimedTnt::new, MobCategory.MISC);

    private final BiFunction<EntityType<T>, Level, T> factory;
    private final MobCategory category;

    public EntityType(BiFunction<EntityType<T>, Level, T> factory, MobCategory category) {
        this.factory = factory;
        this.category = category;
    }

    private static <T extends Entity> EntityType<T> register(String id, BiFunction<EntityType<T>, Level, T> factory, MobCategory category) {
        return BuiltInRegistries.ENTITY_TYPE.register(id, new EntityType<>(factory, category));
    }

    /**
     * PLAYER's null factory makes this throw here, whereas Minecraft returns null for the player
     * type.
     */
    public T create(Level level) {
        return factory.apply(this, level);
    }

    public MobCategory getCategory() {
        return category;
    }
}
