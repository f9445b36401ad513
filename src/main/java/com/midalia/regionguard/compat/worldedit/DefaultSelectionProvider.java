package com.midalia.regionguard.compat.worldedit;

import com.midalia.regionguard.RegionGuardServerConfig;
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
        final Optional<Selection> weSelection = worldEdit.getSelection(player); // catches internally
        if (weSelection.isPresent()) {
            return weSelection;
        }
        if (RegionGuardServerConfig.allowFallbackSelection()) {
            return fallback.get(player.getUUID())
                    .filter(Selection::isComplete);
        }
        return Optional.empty();
    }

    @Override
    public String getProviderName() {
        return worldEdit.isAvailable() ? "WorldEdit" : "RegionGuard fallback";
    }

    public FallbackSelectionStore fallback() {
        return fallback;
    }
}
