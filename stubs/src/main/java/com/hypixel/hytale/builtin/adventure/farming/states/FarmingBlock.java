// Stand-in for the game server's crop block state: not the game server (see README).
package com.hypixel.hytale.builtin.adventure.farming.states;

import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

import java.time.Instant;

/** Growth of one crop: its stage set, progress (stage index plus fraction), generation and last tick. */
public final class FarmingBlock {
    private static final ComponentType<ChunkStore, FarmingBlock> TYPE = new ComponentType<>("FarmingBlock");
    private final String currentStageSet;
    private final float growthProgress;
    private final int generation;
    private final float spreadRate;
    private final Instant lastTickGameTime;

    public FarmingBlock(String currentStageSet, float growthProgress, int generation, float spreadRate, Instant lastTickGameTime) {
        this.currentStageSet = currentStageSet;
        this.growthProgress = growthProgress;
        this.generation = generation;
        this.spreadRate = spreadRate;
        this.lastTickGameTime = lastTickGameTime;
    }

    public static ComponentType<ChunkStore, FarmingBlock> getComponentType() {
        return TYPE;
    }

    public String getCurrentStageSet() {
        return currentStageSet;
    }

    public float getGrowthProgress() {
        return growthProgress;
    }

    public int getGeneration() {
        return generation;
    }

    public float getSpreadRate() {
        return spreadRate;
    }

    public Instant getLastTickGameTime() {
        return lastTickGameTime;
    }
}
