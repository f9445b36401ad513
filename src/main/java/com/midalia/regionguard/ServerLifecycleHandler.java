/*
 * Ties region storage to the server lifecycle: once the server has started, all regions are
 * preloaded for it, and they are all saved while it is stopping.
 */
package com.midalia.regionguard;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

public final class ServerLifecycleHandler {
    private final RegionGuardMod mod;

    public ServerLifecycleHandler(RegionGuardMod mod) {
        this.mod = mod;
    }

    @SubscribeEvent
    public void onServerStarted(ServerStartedEvent event) {
        mod.regionStorage().preloadAll(event.getServer());
    }

    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        mod.regionStorage().saveAll(event.getServer());
    }
}
