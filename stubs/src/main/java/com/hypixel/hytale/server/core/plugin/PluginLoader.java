// Stand-in for the game server's plug-in loading: not the game server (see README).
package com.hypixel.hytale.server.core.plugin;

import com.hypixel.hytale.assetstore.AssetPack;
import com.hypixel.hytale.common.plugin.PluginManifest;
import com.hypixel.hytale.event.EventRegistry;
import com.hypixel.hytale.server.core.asset.AssetModule;
import com.hypixel.hytale.server.core.command.system.CommandRegistry;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

/** Loads a plug-in as the host does: manifest.json names Main, which is built with its init and set up. */
public final class PluginLoader {
    private PluginLoader() {
    }

    public static JavaPlugin load(ClassLoader loader, Path dataDirectory, CommandRegistry commands, EventRegistry events)
        throws ReflectiveOperationException, IOException {
        PluginManifest manifest;
        try (InputStream in = loader.getResourceAsStream("manifest.json")) {
            if (in == null) {
                throw new IOException("manifest.json not found on the plug-in's class path");
            }
            manifest = PluginManifest.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        if (manifest.includesAssetPack()) {
            AssetModule.get().addAssetPack(new AssetPack(manifest.getGroup() + ":" + manifest.getName(), manifest));
        }
        JavaPluginInit init = new JavaPluginInit(manifest, dataDirectory, commands, events);
        JavaPlugin plugin = (JavaPlugin) Class.forName(manifest.getMain(), true, loader)
            .getConstructor(JavaPluginInit.class).newInstance(init);
        plugin.setup();
        return plugin;
    }
}
