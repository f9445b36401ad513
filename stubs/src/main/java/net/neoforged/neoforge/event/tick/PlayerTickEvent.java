// Stand-in for NeoForge's PlayerTickEvent: Post follows a player's tick.
package net.neoforged.neoforge.event.tick;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;

/**
 * Holds the ticking player; extends Event directly, unlike NeoForge's PlayerEvent-based class.
 */
public abstract class PlayerTickEvent extends Event {
    private final Player entity;

    protected PlayerTickEvent(Player entity) {
        this.entity = entity;
    }

    public Player getEntity() {
        return entity;
    }

    public static class Post extends PlayerTickEvent {
        public Post(Player entity) {
            super(entity);
        }
    }
}
