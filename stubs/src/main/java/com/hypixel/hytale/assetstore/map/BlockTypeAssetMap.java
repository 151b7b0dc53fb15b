// Stand-in for the game server's block type asset map: not the game server (see README).
package com.hypixel.hytale.assetstore.map;

/** Block types; a block's numeric id is its index here. */
public final class BlockTypeAssetMap<K, T> extends DefaultAssetMap<K, T> {
}
