// Stand-in for the game server's plug-in init data: not the game server (see README).
package com.hypixel.hytale.server.core.plugin;

import com.hypixel.hytale.common.plugin.PluginManifest;
import com.hypixel.hytale.event.EventRegistry;
import com.hypixel.hytale.server.core.command.system.CommandRegistry;

import java.nio.file.Path;

/** What the host hands a plug-in's constructor. */
public record JavaPluginInit(PluginManifest manifest, Path dataDirectory,
                             CommandRegistry commandRegistry, EventRegistry eventRegistry) {
}
