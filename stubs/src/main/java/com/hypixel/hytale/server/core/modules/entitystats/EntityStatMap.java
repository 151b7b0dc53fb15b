// Stand-in for the game server's entity stats component: not the game server (see README).
package com.hypixel.hytale.server.core.modules.entitystats;

import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.HashMap;
import java.util.Map;

/** Stat values of one entity, by stat type index. */
public final class EntityStatMap {
    private static final ComponentType<EntityStore, EntityStatMap> TYPE = new ComponentType<>("EntityStatMap");
    private final Map<Integer, EntityStatValue> values = new HashMap<>();

    public static ComponentType<EntityStore, EntityStatMap> getComponentType() {
        return TYPE;
    }

    public EntityStatValue get(int index) {
        return values.get(index);
    }

    public void put(int index, EntityStatValue value) {
        values.put(index, value);
    }
}
