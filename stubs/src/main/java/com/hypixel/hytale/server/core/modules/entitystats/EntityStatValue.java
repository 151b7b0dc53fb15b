// Stand-in for the game server's entity stat value: not the game server (see README).
package com.hypixel.hytale.server.core.modules.entitystats;

public final class EntityStatValue {
    private final float value;
    private final float max;

    public EntityStatValue(float value, float max) {
        this.value = value;
        this.max = max;
    }

    public float get() {
        return value;
    }

    public float getMax() {
        return max;
    }
}
