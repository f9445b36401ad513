// Stand-in for WorldEdit's SessionManager: one session per owner, keyed by the owner's UUID.
package com.sk89q.worldedit.session;

import com.sk89q.worldedit.LocalSession;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class SessionManager {
    private final Map<UUID, LocalSession> sessions = new HashMap<>();

    public LocalSession get(SessionOwner owner) {
        return sessions.computeIfAbsent(owner.getUniqueId(), id -> new LocalSession());
    }

    public void clear() {
        sessions.clear();
    }
}
