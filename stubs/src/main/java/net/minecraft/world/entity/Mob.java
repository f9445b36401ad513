// Stand-in for Minecraft's Mob: any spawnable creature, with the reason NeoForge keeps for its spawn.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
    private MobSpawnType spawnType;

    public Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    public final MobSpawnType getSpawnType() {
        return spawnType;
    }

    public final void setSpawnType(MobSpawnType spawnType) {
        this.spawnType = spawnType;
    }
}
