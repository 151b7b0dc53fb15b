/*
 * Turns player lifecycle events into HUD service calls: connect and ready both call enable, and
 * disconnect calls disable. Events whose player reference is null are ignored. attachExisting
 * calls enable directly for a reference the caller supplies.
 */
package org.quarilor.plugin.hud;

import com.hypixel.hytale.server.core.event.events.player.PlayerConnectEvent;
import com.hypixel.hytale.server.core.event.events.player.PlayerDisconnectEvent;
import com.hypixel.hytale.server.core.event.events.player.PlayerReadyEvent;
import com.hypixel.hytale.server.core.universe.PlayerRef;

import javax.annotation.Nonnull;

/**
 * Forwards player connect, ready and disconnect events to the HUD service.
 */
public final class LookHudPlayerManager {

    /**
     * The only collaborator; all per-player HUD state lives in the service, not here.
     */
    private final LookHudService service;

    public LookHudPlayerManager(@Nonnull LookHudService service) {
        this.service = service;
    }

    public void onPlayerConnect(@Nonnull PlayerConnectEvent event) {
        PlayerRef ref = event.getPlayerRef();
        if (ref != null) {
            service.enable(ref);
        }
    }

    /**
     * Calls enable again for a player already enabled at connect, so enable receives two calls per
     * join.
     */
    public void onPlayerReady(@Nonnull PlayerReadyEvent event) {
        PlayerRef playerRef = event.getPlayer().getPlayerRef();
        if (playerRef != null) {
            service.enable(playerRef);
        }
    }

    public void onPlayerDisconnect(@Nonnull PlayerDisconnectEvent event) {
        PlayerRef ref = event.getPlayerRef();
        if (ref != null) {
            service.disable(ref);
        }
    }

    /** Enables the HUD for the given player. */
    public void attachExisting(@Nonnull PlayerRef ref) {
        service.enable(ref);
    }
}
