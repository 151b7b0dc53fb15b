// Stand-in for the game server's block type asset: not the game server (see README).
package com.hypixel.hytale.server.core.asset.type.blocktype.config;

import com.hypixel.hytale.assetstore.map.BlockTypeAssetMap;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.farming.FarmingData;
import com.hypixel.hytale.server.core.asset.type.item.config.Item;

public final class BlockType {
    private static final BlockTypeAssetMap<String, BlockType> ASSETS = new BlockTypeAssetMap<>();
    private final String id;
    private final Item item;
    private final FarmingData farming;

    public BlockType(String id, Item item, FarmingData farming) {
        this.id = id;
        this.item = item;
        this.farming = farming;
    }

    public static BlockTypeAssetMap<String, BlockType> getAssetMap() {
        return ASSETS;
    }

    public static BlockType fromString(String id) {
        return id == null ? null : ASSETS.getAsset(id);
    }

    public String getId() {
        return id;
    }

    public Item getItem() {
        return item;
    }

    public FarmingData getFarming() {
        return farming;
    }
}
