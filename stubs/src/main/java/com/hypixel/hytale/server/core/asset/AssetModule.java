// Stand-in for the game server's asset module: not the game server (see README).
package com.hypixel.hytale.server.core.asset;

import com.hypixel.hytale.assetstore.AssetPack;

import java.util.ArrayList;
import java.util.List;

/** The asset packs loaded, in load order. */
public final class AssetModule {
    private static final AssetModule INSTANCE = new AssetModule();
    private final List<AssetPack> packs = new ArrayList<>();

    public static AssetModule get() {
        return INSTANCE;
    }

    public synchronized List<AssetPack> getAssetPacks() {
        return new ArrayList<>(packs);
    }

    /** A pack of the same name is replaced. */
    public synchronized void addAssetPack(AssetPack pack) {
        packs.removeIf(p -> p.getName().equals(pack.getName()));
        packs.add(pack);
    }
}
