/*
 * Keeps one Selection per player UUID. Each setter replaces the record with a new one that carries
 * over the other corner already stored, so after only setPos1 the pos2 side stays null.
 */
package com.midalia.regionguard.selection;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;

// RegionGuard's own pos1/pos2 selection, kept per player for when WorldEdit gives none.
public final class FallbackSelectionStore {

    private final Map<UUID, Selection> selections = new HashMap<>();

    /**
     * Empty until either corner has been set.
     */
    public Optional<Selection> get(final UUID player) {
        return Optional.ofNullable(selections.get(player));
    }

    public void setPos1(final UUID player, final BlockPos pos) {
        selections.put(player, new Selection(pos, get(player).map(Selection::pos2).orElse(null)));
    }

    public void setPos2(final UUID player, final BlockPos pos) {
        selections.put(player, new Selection(get(player).map(Selection::pos1).orElse(null), pos));
    }
}
