// Stand-in for the game server's chunk arithmetic: not the game server (see README).
package com.hypixel.hytale.math.util;

/** Chunks are 32 x 32 columns of 32-high sections. */
public final class ChunkUtil {
    public static final int SIZE = 32;

    private ChunkUtil() {
    }

    public static long indexChunkFromBlock(int x, int z) {
        return ((long) Math.floorDiv(x, SIZE) << 32) | (Math.floorDiv(z, SIZE) & 0xFFFFFFFFL);
    }

    /** Index of a block inside its section, from world coordinates. */
    public static int indexBlock(int x, int y, int z) {
        return (Math.floorMod(y, SIZE) * SIZE + Math.floorMod(z, SIZE)) * SIZE + Math.floorMod(x, SIZE);
    }
}
