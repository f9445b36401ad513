/*
 * Resolves a player's selection by preferring WorldEdit and falling back to a per-player store.
 * The file config is re-read on every call, so changing its flags affects the next lookup without
 * rebuilding the provider.
 */
package com.midalia.regionguard.compat.worldedit;

import com.midalia.regionguard.RegionGuardMod;
import com.midalia.regionguard.RegionGuardServerConfig;
import com.midalia.regionguard.config.RegionGuardFileConfig;
import com.midalia.regionguard.selection.FallbackSelectionStore;
import com.midalia.regionguard.selection.Selection;
import com.midalia.regionguard.selection.SelectionProvider;

import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;

/**
 * Uses the WorldEdit selection when present, otherwise the complete fallback
 * selection if fallback selections are allowed.
 */
public final class DefaultSelectionProvider implements SelectionProvider {

    private final WorldEditSelectionProvider worldEdit = new WorldEditSelectionProvider();
    private final FallbackSelectionStore fallback = new FallbackSelectionStore();

    @Override
    public Optional<Selection> getSelection(final ServerPlayer player) {
        final RegionGuardFileConfig.Data settings = RegionGuardMod.get().fileConfig().data();
        // WorldEdit is queried only when the bridge setting is on; otherwise control goes straight
        // to the fallback checks.
        final Optional<Selection> weSelection = settings.enableWorldEditBridge ? worldEdit.getSelection(player) : Optional.empty(); // catches internally
        if (weSelection.isPresent()) {
            return weSelection;
        }
        // The fallback needs both the server config and the file config flag, and a stored but
        // incomplete selection still yields empty.
        if (RegionGuardServerConfig.allowFallbackSelection() && settings.createFallbackSelection) {
            return fallback.get(player.getUUID())
                    .filter(Selection::isComplete);
        }
        return Optional.empty();
    }

    @Override
    public String getProviderName() {
        // This can report WorldEdit even when getSelection used the fallback because WorldEdit had
        // no selection.
        return RegionGuardMod.get().fileConfig().data().enableWorldEditBridge && worldEdit.isAvailable() ? "WorldEdit" : "RegionGuard fallback";
    }

    /**
     * Returns the same store that getSelection reads, so writes through it affect later lookups.
     */
    public FallbackSelectionStore fallback() {
        return fallback;
    }
}
