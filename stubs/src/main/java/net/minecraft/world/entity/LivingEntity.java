// Stand-in for Minecraft's LivingEntity: holds status effects that count down each tick.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    private final Map<Holder<MobEffect>, MobEffectInstance> effects = new HashMap<>();

    public LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return effects.get(effect);
    }

    public boolean addEffect(MobEffectInstance instance) {
        MobEffectInstance current = effects.get(instance.getEffect());
        if (current != null && current.getAmplifier() > instance.getAmplifier()) {
            return false;
        }
        // An equal or higher level replaces the old effect whole, even if shorter; Minecraft keeps
        // the longer duration.
        effects.put(instance.getEffect(), instance);
        return true;
    }

    public void tickEffects() {
        effects.values().removeIf(instance -> !instance.tick());
    }
}
