/*
 * Bootstraps the mod: the constructor builds the locale, file config, region storage, selection
 * provider and Pixelmon bridge, bootstraps the flag registry, and then wires everything to two
 * buses. Config load and reload events arrive on the mod bus, while commands, protection handlers,
 * lifecycle hooks and the Pixelmon bridge listen on the NeoForge game bus. The single instance is
 * kept in a static field, so code that was not handed a reference can reach the shared services
 * through get() and the accessors.
 */
package com.midalia.regionguard;

import com.midalia.regionguard.command.RegionCommands;
import com.midalia.regionguard.compat.pixelmon.PixelmonCompat;
import com.midalia.regionguard.compat.worldedit.DefaultSelectionProvider;
import com.midalia.regionguard.config.LocaleManager;
import com.midalia.regionguard.config.RegionGuardFileConfig;
import com.midalia.regionguard.flag.FlagRegistry;
import com.midalia.regionguard.protection.BlockProtectionHandler;
import com.midalia.regionguard.protection.EntityProtectionHandler;
import com.midalia.regionguard.protection.EnvironmentProtectionHandler;
import com.midalia.regionguard.protection.InteractionProtectionHandler;
import com.midalia.regionguard.protection.MovementProtectionHandler;
import com.midalia.regionguard.protection.SpawnProtectionHandler;
import com.midalia.regionguard.protection.WeatherProtectionHandler;
import com.midalia.regionguard.storage.RegionStorage;
import com.mojang.logging.LogUtils;

import java.util.Map;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;

@Mod(RegionGuardMod.MODID)
public final class RegionGuardMod {
    public static final String MODID = "regionguard";
    public static final Logger LOGGER = LogUtils.getLogger();
    private static RegionGuardMod instance;

    private final RegionStorage regionStorage;
    private final DefaultSelectionProvider selectionProvider;
    private final PixelmonCompat pixelmonCompat;
    private final LocaleManager locale;
    private final RegionGuardFileConfig fileConfig;

    public RegionGuardMod(IEventBus modBus, ModContainer modContainer) {
        // Assigned first, so anything built below that calls get() already sees this object.
        instance = this;
        this.locale = new LocaleManager();
        // Loaded before anything else, because the startup message at the end of the constructor
        // is formatted through it.
        this.locale.ensureLoaded();
        this.fileConfig = new RegionGuardFileConfig();
        this.fileConfig.ensureLoaded();
        this.regionStorage = new RegionStorage();
        this.selectionProvider = new DefaultSelectionProvider();
        this.pixelmonCompat = new PixelmonCompat();

        // Runs once during construction, before any handler is registered on the event bus.
        FlagRegistry.bootstrap();

        // NeoForge loads SERVER configs when a server starts, so the baked values in
        // RegionGuardServerConfig keep their defaults until then.
        modContainer.registerConfig(ModConfig.Type.SERVER, RegionGuardServerConfig.SPEC);
        // Load and reload both go to the same bake step, so cached values follow later edits to
        // the config file.
        modBus.addListener(this::onConfigLoading);
        modBus.addListener(this::onConfigReloading);

        // Only the command, movement and lifecycle handlers receive this instance; the others are
        // built without a reference to it.
        NeoForge.EVENT_BUS.register(new RegionCommands(this));
        NeoForge.EVENT_BUS.register(new MovementProtectionHandler(this));
        NeoForge.EVENT_BUS.register(new BlockProtectionHandler());
        NeoForge.EVENT_BUS.register(new InteractionProtectionHandler());
        NeoForge.EVENT_BUS.register(new EntityProtectionHandler());
        NeoForge.EVENT_BUS.register(new SpawnProtectionHandler());
        NeoForge.EVENT_BUS.register(new EnvironmentProtectionHandler());
        NeoForge.EVENT_BUS.register(new WeatherProtectionHandler());
        NeoForge.EVENT_BUS.register(new ServerLifecycleHandler(this));
        // This is the same object the pixelmonCompat() accessor returns, so event handling and
        // callers share its state.
        NeoForge.EVENT_BUS.register(this.pixelmonCompat);

        LOGGER.info(this.locale.format("startup.initialized", Map.of()));
    }

    private void onConfigLoading(ModConfigEvent.Loading event) {
        RegionGuardServerConfig.onConfigLoaded(event);
    }

    private void onConfigReloading(ModConfigEvent.Reloading event) {
        RegionGuardServerConfig.onConfigLoaded(event);
    }

    /**
     * Returns null if called before the mod constructor has run.
     */
    public static RegionGuardMod get() {
        return instance;
    }

    public RegionStorage regionStorage() {
        return this.regionStorage;
    }

    public DefaultSelectionProvider selectionProvider() {
        return this.selectionProvider;
    }

    public PixelmonCompat pixelmonCompat() {
        return this.pixelmonCompat;
    }

    public LocaleManager locale() {
        return this.locale;
    }

    public RegionGuardFileConfig fileConfig() {
        return this.fileConfig;
    }
}
