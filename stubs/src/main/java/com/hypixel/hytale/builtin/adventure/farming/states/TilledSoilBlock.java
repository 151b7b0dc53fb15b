// Stand-in for the game server's tilled soil state: not the game server (see README).
package com.hypixel.hytale.builtin.adventure.farming.states;

import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

import java.time.Instant;

public final class TilledSoilBlock {
    private static final ComponentType<ChunkStore, TilledSoilBlock> TYPE = new ComponentType<>("TilledSoilBlock");
    private final Instant wateredUntil;
    private final boolean externalWater;
    private final boolean fertilized;

    public TilledSoilBlock(Instant wateredUntil, boolean externalWater, boolean fertilized) {
        this.wateredUntil = wateredUntil;
        this.externalWater = externalWater;
        this.fertilized = fertilized;
    }

    public static ComponentType<ChunkStore, TilledSoilBlock> getComponentType() {
        return TYPE;
    }

    public Instant getWateredUntil() {
        return wateredUntil;
    }

    public boolean hasExternalWater() {
        return externalWater;
    }

    public boolean isFertilized() {
        return fertilized;
    }
}
