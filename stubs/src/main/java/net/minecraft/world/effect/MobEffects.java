// Stand-in for Minecraft's MobEffects: the beacon effects RegionGuard gives.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public final class MobEffects {
    public static final Holder<MobEffect> MOVEMENT_SPEED = register("speed");
    public static final Holder<MobEffect> DIG_SPEED = register("haste");
    public static final Holder<MobEffect> DAMAGE_BOOST = register("strength");
    public static final Holder<MobEffect> JUMP = register("jump_boost");
    public static final Holder<MobEffect> REGENERATION = register("regeneration");
    public static final Holder<MobEffect> DAMAGE_RESISTANCE = register("resistance");

    private MobEffects() {
    }

    /**
     * Registers nothing, unlike Minecraft, whose effect holders come from the mob effect registry.
     */
    private static Holder<MobEffect> register(String id) {
        return new Holder<>(ResourceLocation.parse(id), new MobEffect());
    }
}
