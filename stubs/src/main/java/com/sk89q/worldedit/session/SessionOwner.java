// Stand-in for WorldEdit's SessionOwner: whoever a session belongs to.
package com.sk89q.worldedit.session;

import java.util.UUID;

public interface SessionOwner {
    String getName();

    UUID getUniqueId();
}
