// Stand-in for the game server's item category asset: not the game server (see README).
package com.hypixel.hytale.server.core.asset.type.item.config;

import com.hypixel.hytale.assetstore.map.DefaultAssetMap;

public final class ItemCategory {
    private static final DefaultAssetMap<String, ItemCategory> ASSETS = new DefaultAssetMap<>();
    private final String name;

    public ItemCategory(String name) {
        this.name = name;
    }

    public static DefaultAssetMap<String, ItemCategory> getAssetMap() {
        return ASSETS;
    }

    public String getName() {
        return name;
    }
}
