// Stand-in for Pixelmon's PixelmonEntity: a mob of type pixelmon:pixelmon, wild or owned by a player.
package com.pixelmonmod.pixelmon.entities.pixelmon;

import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;

public class PixelmonEntity extends Mob {
    public static final EntityType<PixelmonEntity> TYPE = BuiltInRegistries.ENTITY_TYPE.register("pixelmon:pixelmon", new EntityType<>(PixelmonEntity::new, MobCategory.CREATURE));

    private UUID ownerUUID;

    public PixelmonEntity(EntityType<PixelmonEntity> type, Level level) {
        super(type, level);
    }

    public UUID getOwnerUUID() {
        return ownerUUID;
    }

    public void setOwnerUUID(UUID ownerUUID) {
        this.ownerUUID = ownerUUID;
    }
}
