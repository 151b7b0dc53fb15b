// Stand-in for the game server's entity stat type asset: not the game server (see README).
package com.hypixel.hytale.server.core.modules.entitystats.asset;

import com.hypixel.hytale.assetstore.map.DefaultAssetMap;

public final class EntityStatType {
    private static final DefaultAssetMap<String, EntityStatType> ASSETS = new DefaultAssetMap<>();

    public static DefaultAssetMap<String, EntityStatType> getAssetMap() {
        return ASSETS;
    }
}
