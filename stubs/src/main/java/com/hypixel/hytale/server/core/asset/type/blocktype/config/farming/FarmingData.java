// Stand-in for the game server's crop data of a block type: not the game server (see README).
package com.hypixel.hytale.server.core.asset.type.blocktype.config.farming;

import java.util.Map;

/** Growth stages of a crop, by stage set name. */
public final class FarmingData {
    private final Map<String, FarmingStageData[]> stages;

    public FarmingData(Map<String, FarmingStageData[]> stages) {
        this.stages = stages;
    }

    public Map<String, FarmingStageData[]> getStages() {
        return stages;
    }
}
