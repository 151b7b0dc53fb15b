// Stand-in for the game server's universe: not the game server (see README).
package com.hypixel.hytale.server.core.universe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/** The players online. */
public final class Universe {
    private static volatile Universe current = new Universe();
    private final Map<UUID, PlayerRef> players = new LinkedHashMap<>();

    /** A new, empty universe becomes the current one; the stand-in server calls this when it starts. */
    public static Universe start() {
        current = new Universe();
        return current;
    }

    public static Universe get() {
        return current;
    }

    public Collection<PlayerRef> getPlayers() {
        return new ArrayList<>(players.values());
    }

    public void addPlayer(PlayerRef player) {
        players.put(player.getUuid(), player);
    }

    public void removePlayer(PlayerRef player) {
        players.remove(player.getUuid());
    }
}
