// Stand-in for the game server's crop stage: not the game server (see README).
package com.hypixel.hytale.server.core.asset.type.blocktype.config.farming;

import com.hypixel.hytale.protocol.Rangef;

/** One growth stage; its duration in game seconds lies in the range. */
public final class FarmingStageData {
    private final Rangef duration;

    public FarmingStageData(Rangef duration) {
        this.duration = duration;
    }

    public Rangef getDuration() {
        return duration;
    }
}
