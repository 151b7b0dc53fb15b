// Stand-in for the game server's player ready event: not the game server (see README).
package com.hypixel.hytale.server.core.event.events.player;

import com.hypixel.hytale.server.core.entity.entities.Player;

/** Fired once the player's entity is in its world. */
public final class PlayerReadyEvent {
    private final Player player;

    public PlayerReadyEvent(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }
}
