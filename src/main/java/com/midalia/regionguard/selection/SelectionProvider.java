/*
 * Contract for any source that can report a server player's current selection, possibly none.
 */
package com.midalia.regionguard.selection;

import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;

public interface SelectionProvider {
    Optional<Selection> getSelection(ServerPlayer player);
    String getProviderName();
}
