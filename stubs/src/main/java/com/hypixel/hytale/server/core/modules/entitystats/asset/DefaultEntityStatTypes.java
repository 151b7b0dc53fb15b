// Stand-in for the game server's built-in stat indexes: not the game server (see README).
package com.hypixel.hytale.server.core.modules.entitystats.asset;

public final class DefaultEntityStatTypes {
    private DefaultEntityStatTypes() {
    }

    /** Index of the Health stat, or Integer.MIN_VALUE before the stat assets are loaded. */
    public static int getHealth() {
        int index = EntityStatType.getAssetMap().getIndex("Health");
        return index < 0 ? Integer.MIN_VALUE : index;
    }
}
