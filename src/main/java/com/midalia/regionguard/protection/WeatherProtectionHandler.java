/*
 * On each server-side player tick, finds the highest-priority region at the player's block and
 * uses its flags to send that player client-only weather packets and to reapply short mob effects.
 * applyWeather packs the weather and thunder flags into a key and skips sending while the key
 * matches the one last stored for the player's UUID. Inside a region that forces weather or
 * forbids thunder, it resends every 20 ticks anyway. applyBeacon runs once per 20 game ticks and
 * turns "name:level" strings into effects.
 */
package com.midalia.regionguard.protection;

import com.midalia.regionguard.RegionGuardMod;
import com.midalia.regionguard.flag.Flags;
import com.midalia.regionguard.region.CuboidRegion;
import com.midalia.regionguard.region.RegionManager;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.network.protocol.game.ClientboundGameEventPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public final class WeatherProtectionHandler
{
    private static final int WEATHER_RESEND_INTERVAL = 20;
    private static final int BEACON_REFRESH_INTERVAL = 20;
    /**
     * An effect is reapplied only once its remaining time drops to 30 ticks or below, so it stays
     * on while the player remains in the region and runs out soon after they leave.
     */
    private static final int BEACON_DURATION = 60;

    /**
     * Keyed by player UUID; holds the last sent "weather:thunder" key and the game tick when it
     * was sent.
     */
    private final Map<UUID, String> lastWeatherState = new HashMap<>();
    private final Map<UUID, Integer> lastWeatherTick = new HashMap<>();

    @SubscribeEvent
    public void onPlayerTick(final PlayerTickEvent.Post event)
    {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.level().isClientSide())
        {
            return;
        }

        final RegionManager manager = RegionGuardMod.get().regionStorage().getOrCreateManager(player.serverLevel());
        final CuboidRegion region = manager.highestPriorityRegionAt(player.blockPosition()).orElse(null);
        applyWeather(player, region);
        applyBeacon(player, region);
    }

    private void applyWeather(final ServerPlayer player, final CuboidRegion region)
    {
        // Outside any region the weather is "server". Inside one, " Sun " becomes "sun" and then
        // "clear". A null flag becomes "null", which falls through to server weather at the end.
        String weather = region == null ? "server" : String.valueOf(region.getFlag(Flags.WEATHER)).trim().toLowerCase(Locale.ROOT);
        // Thunder is allowed unless a region sets THUNDER to false.
        final boolean thunderAllowed = region == null || region.getFlag(Flags.THUNDER);

        if (weather.equals("sun"))
        {
            weather = "clear";
        }

        final String key = weather + ":" + thunderAllowed;
        // Masking to the low 31 bits keeps the tick a non-negative int.
        final int gameTime = (int) (player.level().getGameTime() & 0x7fffffffL);
        final Integer lastTick = this.lastWeatherTick.get(player.getUUID());

        // For example, if the last send was at tick 100, the packets go again at tick 120 even
        // with an unchanged key. Any other weather packet reaching the client is then overwritten
        // within 20 ticks.
        final boolean forceResend = region != null && (!"server".equals(weather) || !thunderAllowed)
                && (lastTick == null || gameTime - lastTick >= WEATHER_RESEND_INTERVAL);

        if (!forceResend && key.equals(this.lastWeatherState.get(player.getUUID())))
        {
            return;
        }

        this.lastWeatherState.put(player.getUUID(), key);
        this.lastWeatherTick.put(player.getUUID(), gameTime);

        // These values mirror the level's real weather, with thunder dropped when the region
        // disallows it.
        if (weather.isBlank() || weather.equals("server") || weather.equals("default"))
        {
            syncServerWeather(player, thunderAllowed);
            return;
        }

        if (weather.equals("clear"))
        {
            sendWeather(player, false, false);
            return;
        }

        if (weather.equals("rain") || weather.equals("storm") || weather.equals("thunder"))
        {
            // "rain" never thunders; "storm" and "thunder" thunder only when the THUNDER flag
            // allows it.
            sendWeather(player, true, thunderAllowed && (weather.equals("storm") || weather.equals("thunder")));
            return;
        }

        // Unrecognised values fall back to the level's weather.
        syncServerWeather(player, thunderAllowed);
    }

    private void syncServerWeather(final ServerPlayer player, final boolean thunderAllowed)
    {
        final boolean raining = player.serverLevel().isRaining();
        final boolean thundering = thunderAllowed && player.serverLevel().isThundering();
        sendWeather(player, raining, thundering);
    }

    /**
     * Rain and thunder strength are set to full or zero, so rain without thunder sends rain level
     * 1 and thunder level 0.
     */
    private void sendWeather(final ServerPlayer player, final boolean raining, final boolean thundering)
    {
        player.connection.send(new ClientboundGameEventPacket(
                raining ? ClientboundGameEventPacket.START_RAINING : ClientboundGameEventPacket.STOP_RAINING,
                0.0F));

        player.connection.send(new ClientboundGameEventPacket(
                ClientboundGameEventPacket.RAIN_LEVEL_CHANGE,
                raining ? 1.0F : 0.0F));

        player.connection.send(new ClientboundGameEventPacket(
                ClientboundGameEventPacket.THUNDER_LEVEL_CHANGE,
                thundering ? 1.0F : 0.0F));
    }

    private void applyBeacon(final ServerPlayer player, final CuboidRegion region)
    {
        if (player.level().getGameTime() % BEACON_REFRESH_INTERVAL != 0L)
        {
            return;
        }

        if (region == null)
        {
            return;
        }

        final Set<String> configured = region.getFlag(Flags.BEACON);
        if (configured == null || configured.isEmpty())
        {
            return;
        }

        for (final Map.Entry<Holder<MobEffect>, Integer> entry : parseBeaconEffects(configured).entrySet())
        {
            final Holder<MobEffect> effect = entry.getKey();
            // Configured levels 1 to 5 become amplifiers 0 to 4; "speed:2" gives amplifier 1.
            final int amplifier = Math.max(0, entry.getValue() - 1);
            final MobEffectInstance current = player.getEffect(effect);
            // An equal or stronger effect with more than 30 ticks left is left untouched.
            if (current != null && current.getAmplifier() >= amplifier && current.getDuration() > (BEACON_DURATION / 2))
            {
                continue;
            }

            // The effect is applied as ambient, with particles hidden and its icon shown.
            player.addEffect(new MobEffectInstance(effect, BEACON_DURATION, amplifier, true, false, true));
        }
    }

    private Map<Holder<MobEffect>, Integer> parseBeaconEffects(final Set<String> configured)
    {
        // Keeps the set's iteration order; a later entry for the same effect replaces the earlier
        // level.
        final Map<Holder<MobEffect>, Integer> effects = new LinkedHashMap<>();
        for (final String entry : configured)
        {
            if (entry == null || entry.isBlank())
            {
                continue;
            }

            // "Haste:3" becomes ["haste", "3"]; any parts after the level are ignored.
            final String[] parts = entry.trim().toLowerCase(Locale.ROOT).split(":");
            if (parts.length < 2)
            {
                continue;
            }

            final int level;
            try
            {
                level = Integer.parseInt(parts[1]);
            }
            catch (NumberFormatException ignored)
            {
                continue;
            }

            final Holder<MobEffect> effect = switch (parts[0])
            {
                case "speed" -> MobEffects.MOVEMENT_SPEED;
                case "haste" -> MobEffects.DIG_SPEED;
                case "resistance" -> MobEffects.DAMAGE_RESISTANCE;
                case "jumpboost" -> MobEffects.JUMP;
                case "strength" -> MobEffects.DAMAGE_BOOST;
                case "regen" -> MobEffects.REGENERATION;
                default -> null;
            };

            if (effect != null)
            {
                // The level is clamped to 1..5, so "regen:9" stores 5 and "regen:0" stores 1.
                effects.put(effect, Math.max(1, Math.min(5, level)));
            }
        }
        return effects;
    }
}
