/*
 * Plugin entry point that reads a properties config, builds the look HUD service and its player
 * manager, and wires them into the server in setup. The constructor calls loadConfig before it
 * creates the service. The permission flag is therefore set before setup hands it to
 * BlocchioCommand. setup registers the command and the connect, disconnect and ready handlers on
 * the player manager. Because auto-enable is on, it also schedules a one-off task three seconds
 * later that attaches the HUD to every non-null player the universe already lists.
 */
package org.quarilor.plugin;

import com.hypixel.hytale.logger.HytaleLogger;
import com.hypixel.hytale.server.core.HytaleServer;
import com.hypixel.hytale.server.core.event.events.player.PlayerConnectEvent;
import com.hypixel.hytale.server.core.event.events.player.PlayerDisconnectEvent;
import com.hypixel.hytale.server.core.event.events.player.PlayerReadyEvent;
import com.hypixel.hytale.server.core.plugin.JavaPlugin;
import com.hypixel.hytale.server.core.plugin.JavaPluginInit;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.Universe;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import javax.annotation.Nonnull;

import org.quarilor.plugin.command.BlocchioCommand;
import org.quarilor.plugin.hud.LookHudPlayerManager;
import org.quarilor.plugin.hud.LookHudService;

public class Blocchio extends JavaPlugin {
    private static final HytaleLogger LOGGER = HytaleLogger.forEnclosingClass();

    private static final boolean AUTO_ENABLE_LOOK_HUD = true;

    private static final String CONFIG_FILE = "config.properties";

    private final LookHudService lookHudService;
    private final LookHudPlayerManager hudPlayerManager;

    /**
     * Written only by loadConfig during construction and read once in setup. It is false unless
     * the config value is true, 1 or yes in any case. When false, the command tree is built with
     * requireNoPermission.
     */
    private volatile boolean commandsRequirePermission;

    public Blocchio(@Nonnull JavaPluginInit init) {
        super(init);

        // Must run before setup, which passes this flag to the command. It also creates the data
        // directory if it is missing, and the service constructed next is given that same
        // directory.
        loadConfig();

        this.lookHudService = new LookHudService(getDataDirectory());
        this.hudPlayerManager = new LookHudPlayerManager(this.lookHudService);
    }

    private void loadConfig() {
        try {
            Path dir = getDataDirectory();
            if (!Files.exists(dir)) {
                Files.createDirectories(dir);
            }
            Path configPath = dir.resolve(CONFIG_FILE);

            Properties props = new Properties();
            if (Files.exists(configPath)) {
                try (InputStream in = Files.newInputStream(configPath)) {
                    props.load(in);
                }
            }

            // The value is trimmed and compared ignoring case, so " YES " gives true, while "on",
            // "2" or an empty value give false.
            String v = props.getProperty("commands.require_permission", "false").trim();
            this.commandsRequirePermission = v.equalsIgnoreCase("true") || v.equalsIgnoreCase("1") || v.equalsIgnoreCase("yes");
        } catch (Throwable t) {
            LOGGER.at(Level.WARNING).withCause(t).log("Failed to load Blocchio config");
            this.commandsRequirePermission = false;
        }
    }

    @Override
    protected void setup() {
        LOGGER.atInfo().log("Setting up plugin " + this.getName());

        // The flag is captured by value here, so a config change only takes effect when the plugin
        // is constructed again.
        this.getCommandRegistry().registerCommand(new BlocchioCommand(this.lookHudService, this.commandsRequirePermission));

        this.getEventRegistry().register(PlayerConnectEvent.class, this.hudPlayerManager::onPlayerConnect);
        this.getEventRegistry().register(PlayerDisconnectEvent.class, this.hudPlayerManager::onPlayerDisconnect);
        this.getEventRegistry().registerGlobal(PlayerReadyEvent.class, this.hudPlayerManager::onPlayerReady);

        if (AUTO_ENABLE_LOOK_HUD) {
            // Three seconds after setup, if Universe.get() returns a universe, every player it
            // lists that is not null is passed to attachExisting. If the universe is null, the
            // task does nothing and is not retried.
            HytaleServer.SCHEDULED_EXECUTOR.schedule(() -> {
                Universe universe = Universe.get();
                if (universe == null) {
                    return;
                }

                for (PlayerRef ref : universe.getPlayers()) {
                    if (ref == null) {
                        continue;
                    }
                    this.hudPlayerManager.attachExisting(ref);
                }
            }, 3L, TimeUnit.SECONDS);
        }
    }
}
