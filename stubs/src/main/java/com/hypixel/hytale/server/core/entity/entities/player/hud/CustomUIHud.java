// Stand-in for the game server's custom HUD: not the game server (see README).
package com.hypixel.hytale.server.core.entity.entities.player.hud;

import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.universe.PlayerRef;

/** A HUD the server draws on one player's screen, under an id. */
public abstract class CustomUIHud {
    private final PlayerRef playerRef;
    private final String id;

    protected CustomUIHud(PlayerRef playerRef, String id) {
        this.playerRef = playerRef;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    protected abstract void build(UICommandBuilder builder);

    /** Sends the whole HUD, built afresh. */
    public void show() {
        UICommandBuilder builder = new UICommandBuilder();
        build(builder);
        playerRef.getClient().showHud(id, builder);
    }

    /** Sends commands to the HUD on screen; the client drops them while no HUD of this id is shown. */
    public void update(boolean clear, UICommandBuilder builder) {
        playerRef.getClient().updateHud(id, builder, clear);
    }
}
