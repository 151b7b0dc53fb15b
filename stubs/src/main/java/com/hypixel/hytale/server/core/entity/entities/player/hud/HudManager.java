// Stand-in for the game server's HUD manager: not the game server (see README).
package com.hypixel.hytale.server.core.entity.entities.player.hud;

import com.hypixel.hytale.server.core.universe.PlayerRef;

import java.util.LinkedHashMap;
import java.util.Map;

/** A player's custom HUDs by id; adding one shows it, replacing any of the same id. */
public final class HudManager {
    private final Map<String, CustomUIHud> huds = new LinkedHashMap<>();

    public void addCustomHud(PlayerRef playerRef, CustomUIHud hud) {
        huds.put(hud.getId(), hud);
        hud.show();
    }

    public void removeCustomHud(PlayerRef playerRef, String id) {
        if (huds.remove(id) != null) {
            playerRef.getClient().removeHud(id);
        }
    }
}
