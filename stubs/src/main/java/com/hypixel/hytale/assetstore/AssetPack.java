// Stand-in for the game server's asset pack: not the game server (see README).
package com.hypixel.hytale.assetstore;

import com.hypixel.hytale.common.plugin.PluginManifest;

public final class AssetPack {
    private final String name;
    private final PluginManifest manifest;

    public AssetPack(String name, PluginManifest manifest) {
        this.name = name;
        this.manifest = manifest;
    }

    public String getName() {
        return name;
    }

    public PluginManifest getManifest() {
        return manifest;
    }
}
