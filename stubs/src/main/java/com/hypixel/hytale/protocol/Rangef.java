// Stand-in for the game server's float range: not the game server (see README).
package com.hypixel.hytale.protocol;

public final class Rangef {
    public final float min;
    public final float max;

    public Rangef(float min, float max) {
        this.min = min;
        this.max = max;
    }
}
