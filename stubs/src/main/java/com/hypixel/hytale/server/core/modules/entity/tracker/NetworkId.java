// Stand-in for the game server's network id component: not the game server (see README).
package com.hypixel.hytale.server.core.modules.entity.tracker;

import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public final class NetworkId {
    private static final ComponentType<EntityStore, NetworkId> TYPE = new ComponentType<>("NetworkId");
    private final int id;

    public NetworkId(int id) {
        this.id = id;
    }

    public static ComponentType<EntityStore, NetworkId> getComponentType() {
        return TYPE;
    }

    public int getId() {
        return id;
    }
}
