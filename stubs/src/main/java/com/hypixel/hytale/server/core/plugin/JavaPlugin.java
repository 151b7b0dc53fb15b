// Stand-in for the game server's plug-in base class: not the game server (see README).
package com.hypixel.hytale.server.core.plugin;

import com.hypixel.hytale.event.EventRegistry;
import com.hypixel.hytale.server.core.command.system.CommandRegistry;

import java.nio.file.Path;

public abstract class JavaPlugin {
    private final JavaPluginInit init;

    protected JavaPlugin(JavaPluginInit init) {
        this.init = init;
    }

    public Path getDataDirectory() {
        return init.dataDirectory();
    }

    public CommandRegistry getCommandRegistry() {
        return init.commandRegistry();
    }

    public EventRegistry getEventRegistry() {
        return init.eventRegistry();
    }

    public String getName() {
        return init.manifest().getName();
    }

    protected void setup() {
    }
}
