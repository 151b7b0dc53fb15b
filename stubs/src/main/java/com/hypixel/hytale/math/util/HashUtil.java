// Stand-in for the game server's hashing helpers: not the game server (see README).
package com.hypixel.hytale.math.util;

public final class HashUtil {
    private HashUtil() {
    }

    /** A value in [0, 1) that depends only on the four inputs. */
    public static double random(long a, long b, long c, long d) {
        long h = mix(mix(mix(mix(0x9E3779B97F4A7C15L ^ a) ^ b) ^ c) ^ d);
        return (h >>> 11) * 0x1.0p-53;
    }

    private static long mix(long z) {
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }
}
