// Stand-in for the game server's player component: not the game server (see README).
package com.hypixel.hytale.server.core.entity.entities;

import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.entity.entities.player.hud.HudManager;
import com.hypixel.hytale.server.core.entity.entities.player.pages.PageManager;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

/** Marks a player's entity and holds its HUDs and page. */
public final class Player {
    private static final ComponentType<EntityStore, Player> TYPE = new ComponentType<>("Player");
    private final PlayerRef playerRef;
    private final HudManager hudManager = new HudManager();
    private final PageManager pageManager;

    public Player(PlayerRef playerRef) {
        this.playerRef = playerRef;
        this.pageManager = new PageManager(playerRef);
    }

    public static ComponentType<EntityStore, Player> getComponentType() {
        return TYPE;
    }

    public PlayerRef getPlayerRef() {
        return playerRef;
    }

    public HudManager getHudManager() {
        return hudManager;
    }

    public PageManager getPageManager() {
        return pageManager;
    }
}
