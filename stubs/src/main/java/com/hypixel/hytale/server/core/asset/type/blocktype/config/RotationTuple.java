// Stand-in for the game server's block rotation: not the game server (see README).
package com.hypixel.hytale.server.core.asset.type.blocktype.config;

/** A rotation index turns the block about the vertical axis in steps of 90 degrees. */
public final class RotationTuple {
    private final int index;

    public RotationTuple(int index) {
        this.index = index;
    }

    public int getYaw() {
        return Math.floorMod(index, 4) * 90;
    }

    public int getPitch() {
        return 0;
    }

    public int getRoll() {
        return 0;
    }
}
