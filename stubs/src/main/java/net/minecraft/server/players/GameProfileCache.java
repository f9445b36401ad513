// Stand-in for Minecraft's GameProfileCache: the profile of every player who has joined.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

public final class GameProfileCache {
    private final Map<String, GameProfile> byName = new HashMap<>();

    public void add(GameProfile profile) {
        byName.put(profile.getName().toLowerCase(Locale.ROOT), profile);
    }

    public Optional<GameProfile> get(String name) {
        // Unknown names give empty here; Minecraft also asks the profile service.
        return Optional.ofNullable(byName.get(name.toLowerCase(Locale.ROOT)));
    }
}
