/*
 * Defines the /blocchio command (aliases /bloc and /bl) and its subcommands on, off, toggle, dev,
 * pos, size and config. They change per-player HUD settings through the shared LookHudService and
 * reply with messages that carry a bold "[Blocchio] " prefix. Every subcommand extends a nested
 * base that calls requireNoPermission unless the config flag is true, so one flag opens or locks
 * the whole tree. The root command allows extra arguments and reads the raw input itself: with no
 * second word it toggles the sender's HUD on their world thread, a help word prints the command
 * list, and any other word that reaches it is reported as unknown. The toggle, pos and size
 * subcommands each add a usage variant that prints their usage and options.
 */
package org.quarilor.plugin.command;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.arguments.system.RequiredArg;
import com.hypixel.hytale.server.core.command.system.arguments.types.ArgTypes;
import com.hypixel.hytale.server.core.command.system.basecommands.AbstractPlayerCommand;
import com.hypixel.hytale.server.core.command.system.basecommands.CommandBase;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.quarilor.plugin.gui.BlocchioConfigGui;
import org.quarilor.plugin.hud.LookHudService;

public class BlocchioCommand extends CommandBase {
    private final LookHudService service;

    /**
     * Copied from the plugin config at construction. Every inner subcommand reads it through
     * BlocchioCommand.this to decide whether to call requireNoPermission.
     */
    private final boolean commandsRequirePermission;

    @Override
    protected String generatePermissionNode() {
        return "blocchio";
    }

    /**
     * Base for the argument-free usage variants; the description-only constructor is the one those
     * variants use. Like PublicPlayerCommand, it repeats the requireNoPermission check so that
     * variants follow the same config flag as their parent.
     */
    private static abstract class PublicCommandBase extends CommandBase {
        protected PublicCommandBase(boolean commandsRequirePermission, @Nonnull String name, @Nonnull String description) {
            super(name, description);
            if (!commandsRequirePermission) {
                requireNoPermission();
            }
        }

        protected PublicCommandBase(boolean commandsRequirePermission, @Nonnull String description) {
            super(description);
            if (!commandsRequirePermission) {
                requireNoPermission();
            }
        }

        @Override
        protected String generatePermissionNode() {
            return null;
        }
    }

    /**
     * Base for subcommands that run for a player. AbstractPlayerCommand hands execute the sender's
     * store, entity ref, PlayerRef and world.
     */
    private static abstract class PublicPlayerCommand extends AbstractPlayerCommand {
        protected PublicPlayerCommand(boolean commandsRequirePermission, @Nonnull String name, @Nonnull String description) {
            super(name, description);
            if (!commandsRequirePermission) {
                requireNoPermission();
            }
        }

        @Override
        protected String generatePermissionNode() {
            return null;
        }
    }

    /**
     * Builds an empty root and inserts the bold purple tag before the body, so every reply starts
     * with "[Blocchio] " followed by the body's own styled parts.
     */
    private static Message prefixed(@Nonnull Message body) {
        Message root = Message.raw("");
        Message prefix = Message.raw("[Blocchio] ").bold(true).color("#A78BFA");
        root.insert(prefix);
        root.insert(body);
        return root;
    }

    /**
     * Returns null when the sender is not a player, when its ref is null or invalid, or when the
     * ref has no store. Otherwise it returns the Player component, which can itself be null.
     */
    @Nullable
    private static Player resolvePlayer(@Nonnull CommandContext ctx) {
        if (!ctx.isPlayer()) {
            return null;
        }

        Ref<EntityStore> ref = ctx.senderAsPlayerRef();
        if (ref == null || !ref.isValid()) {
            return null;
        }

        Store<EntityStore> store = ref.getStore();
        if (store == null) {
            return null;
        }

        return store.getComponent(ref, Player.getComponentType());
    }

    public BlocchioCommand(LookHudService service, boolean commandsRequirePermission) {
        super("blocchio", "Manage Blocchio HUD settings");
        this.service = service;
        this.commandsRequirePermission = commandsRequirePermission;
        if (!commandsRequirePermission) {
            requireNoPermission();
        }
        // Lets words after /blocchio that are not a registered subcommand reach executeSync, which
        // parses them from the raw input string.
        this.setAllowsExtraArguments(true);

        // The same subcommands and help text apply under /bloc and /bl.
        this.addAliases("bloc", "bl");

        this.addSubCommand(new OnCommand());
        this.addSubCommand(new OffCommand());
        this.addSubCommand(new ConfigCommand());
        this.addSubCommand(new ToggleCommand());
        this.addSubCommand(new DevCommand());
        this.addSubCommand(new PosCommand());
        this.addSubCommand(new SizeCommand());
    }

    /**
     * Opens the BlocchioConfigGui page for the sender, backed by the same service. If the entity
     * has no Player component, it returns silently.
     */
    private class ConfigCommand extends PublicPlayerCommand {
        private ConfigCommand() {
            super(BlocchioCommand.this.commandsRequirePermission, "config", "Open Blocchio configuration UI");
        }

        @Override
        protected void execute(
                @Nonnull CommandContext context,
                @Nonnull Store<EntityStore> store,
                @Nonnull Ref<EntityStore> ref,
                @Nonnull PlayerRef playerRef,
                @Nonnull World world
        ) {
            Player player = store.getComponent(ref, Player.getComponentType());
            if (player == null) return;
            player.getPageManager().openCustomPage(ref, store, new BlocchioConfigGui(playerRef, BlocchioCommand.this.service));
        }
    }

    @Override
    protected void executeSync(@Nonnull CommandContext ctx) {
        // The full input is split on whitespace, so parts[0] is the label and parts[1] is the
        // first argument. For example, "/bl ?" becomes "bl ?", which gives ["bl", "?"] and sets
        // isHelp. "/blocchio foo" sends "Unknown subcommand: foo" and later returns at the isHelp
        // check. Null input counts as no subcommand.
        String input = ctx.getInputString();
        boolean isHelp = false;
        boolean hasSubcommand = false;
        if (input != null) {
            String normalized = input.trim();
            if (normalized.startsWith("/")) {
                normalized = normalized.substring(1);
            }

            String[] parts = normalized.split("\\s+");
            if (parts.length > 1) {
                hasSubcommand = true;
                String sub = parts[1].trim();
                if (!sub.isEmpty()) {
                    String lower = sub.toLowerCase();
                    if (lower.equals("help")
                            || lower.equals("--help")
                            || lower.equals("-h")
                            || lower.equals("?")) {
                        isHelp = true;
                    } else {
                        Message unknown = Message.raw("");
                        unknown.insert(Message.raw("Unknown subcommand: ").color("#fbbf24"));
                        unknown.insert(Message.raw(sub).bold(true).color("#4de3fa"));
                        unknown.insert(Message.raw("\n").color("#e2e8f0"));
                        ctx.sendMessage(prefixed(unknown));
                    }
                }
            }
        }

        // A bare /blocchio toggles the HUD. Console senders, and senders without a valid ref, get
        // a player-only message instead.
        if (!hasSubcommand) {
            if (!ctx.isPlayer()) {
                ctx.sendMessage(prefixed(Message.raw("This command can only be executed by a player.").color("#e2e8f0")));
                return;
            }

            Ref<EntityStore> ref = ctx.senderAsPlayerRef();
            if (ref == null || !ref.isValid()) {
                ctx.sendMessage(prefixed(Message.raw("This command can only be executed by a player.").color("#e2e8f0")));
                return;
            }

            Store<EntityStore> store = ref.getStore();
            // A missing store ends the command without any reply.
            if (store == null) {
                return;
            }

            World world = store.getExternalData().getWorld();
            // The toggle runs on the world's own executor. The ref is checked again inside the
            // task because it can become invalid between scheduling and execution. The reply is
            // sent from that task using the new state that toggleEnabled returns.
            world.execute(() -> {
                if (!ref.isValid()) return;
                Player sender = store.getComponent(ref, Player.getComponentType());
                if (sender == null) return;

                boolean enabled = service.toggleEnabled(sender.getPlayerRef());
                Message body = Message.raw("");
                body.insert(Message.raw("HUD is now ").color("#e2e8f0"));
                body.insert(Message.raw(enabled ? "ON" : "OFF").bold(true).color(enabled ? "#22c55e" : "#f87171"));
                ctx.sendMessage(prefixed(body));
            });
            return;
        }

        // Reached only when a second word was present. An unknown word has already been reported,
        // so only help words go on to the listing.
        if (!isHelp) {
            return;
        }

        // This listing is static text. It should be kept in step with the subcommands added in the
        // constructor and with the option lists of pos and size.
        Message body = Message.raw("");
        body.insert(Message.raw("Commands:\n").bold(true).color("#e2e8f0"));

        body.insert(Message.raw("/blocchio").color("#4de3fa"));
        body.insert(Message.raw(" - toggle HUD on/off\n").color("#e2e8f0"));

        body.insert(Message.raw("/blocchio on").color("#4de3fa"));
        body.insert(Message.raw(" - enable HUD\n").color("#e2e8f0"));

        body.insert(Message.raw("/blocchio off").color("#4de3fa"));
        body.insert(Message.raw(" - disable HUD\n").color("#e2e8f0"));

        body.insert(Message.raw("/blocchio config").color("#4de3fa"));
        body.insert(Message.raw(" - open config UI\n").color("#e2e8f0"));

        body.insert(Message.raw("/blocchio dev").color("#4de3fa"));
        body.insert(Message.raw(" - toggle developer mode\n").color("#e2e8f0"));

        body.insert(Message.raw("/blocchio pos <position>").color("#4de3fa"));
        body.insert(Message.raw(" - set position\n").color("#e2e8f0"));

        body.insert(Message.raw("/blocchio size <small|medium|large>").color("#4de3fa"));
        body.insert(Message.raw(" - set size\n").color("#e2e8f0"));

        body.insert(Message.raw("/blocchio toggle <on|off|toggle>").color("#94a3b8"));
        body.insert(Message.raw(" - advanced\n").color("#e2e8f0"));

        body.insert(Message.raw("Aliases: ").color("#e2e8f0"));
        body.insert(Message.raw("/bloc, /bl").bold(true).color("#4de3fa"));
        ctx.sendMessage(prefixed(body));
    }

    /**
     * Sets the HUD to enabled and always replies ON, whatever the previous state was.
     */
    private class OnCommand extends PublicPlayerCommand {
        private OnCommand() {
            super(BlocchioCommand.this.commandsRequirePermission, "on", "Enable Blocchio HUD");
        }

        @Override
        protected void execute(
                @Nonnull CommandContext ctx,
                @Nonnull Store<EntityStore> store,
                @Nonnull Ref<EntityStore> ref,
                @Nonnull PlayerRef playerRef,
                @Nonnull World world
        ) {
            BlocchioCommand.this.service.setEnabled(playerRef, true);
            Message body = Message.raw("");
            body.insert(Message.raw("HUD is now ").color("#e2e8f0"));
            body.insert(Message.raw("ON").bold(true).color("#22c55e"));
            ctx.sendMessage(BlocchioCommand.prefixed(body));
        }
    }

    /**
     * Sets the HUD to disabled and always replies OFF, whatever the previous state was.
     */
    private class OffCommand extends PublicPlayerCommand {
        private OffCommand() {
            super(BlocchioCommand.this.commandsRequirePermission, "off", "Disable Blocchio HUD");
        }

        @Override
        protected void execute(
                @Nonnull CommandContext ctx,
                @Nonnull Store<EntityStore> store,
                @Nonnull Ref<EntityStore> ref,
                @Nonnull PlayerRef playerRef,
                @Nonnull World world
        ) {
            BlocchioCommand.this.service.setEnabled(playerRef, false);
            Message body = Message.raw("");
            body.insert(Message.raw("HUD is now ").color("#e2e8f0"));
            body.insert(Message.raw("OFF").bold(true).color("#f87171"));
            ctx.sendMessage(BlocchioCommand.prefixed(body));
        }
    }

    private class ToggleCommand extends PublicPlayerCommand {
        private static final String TOGGLE_HELP = "on, off, toggle";
        private static final String TOGGLE_EXAMPLE = "/blocchio toggle off";
        /**
         * Created during field initialization, before the constructor body adds the usage variant.
         * TOGGLE_HELP and TOGGLE_EXAMPLE are compile-time constants, so the description text is
         * already available here.
         */
        private final RequiredArg<String> modeArg = this.withRequiredArg(
                "mode",
                "HUD toggle. Options: " + TOGGLE_HELP + ". Example: " + TOGGLE_EXAMPLE,
                ArgTypes.STRING
        );

        private ToggleCommand() {
            super(BlocchioCommand.this.commandsRequirePermission, "toggle", "Enable/disable Blocchio HUD");
            // The variant takes no arguments and only prints the example and the accepted options.
            this.addUsageVariant(new ToggleUsageVariant());
        }

        private class ToggleUsageVariant extends PublicCommandBase {
            private ToggleUsageVariant() {
                super(BlocchioCommand.this.commandsRequirePermission, "Show usage for /blocchio toggle");
            }

            @Override
            protected void executeSync(@Nonnull CommandContext ctx) {
                Message body = Message.raw("");
                body.insert(Message.raw("Usage: ").color("#e2e8f0"));
                body.insert(Message.raw(TOGGLE_EXAMPLE).bold(true).color("#4de3fa"));
                // Uses the plain-string insert overload, so the line break carries no styling.
                body.insert("\n");
                body.insert(Message.raw("Options: ").color("#e2e8f0"));
                body.insert(Message.raw(TOGGLE_HELP).bold(true).color("#4de3fa"));
                ctx.sendMessage(BlocchioCommand.prefixed(body));
            }
        }

        @Override
        protected void execute(
                @Nonnull CommandContext ctx,
                @Nonnull Store<EntityStore> store,
                @Nonnull Ref<EntityStore> ref,
                @Nonnull PlayerRef playerRef,
                @Nonnull World world
        ) {
            String mode = this.modeArg.get(ctx);
            // A null argument becomes "" and falls to the default branch. " ON " is trimmed and
            // lowercased to "on".
            String normalized = mode == null ? "" : mode.trim().toLowerCase();

            boolean enabled;
            switch (normalized) {
                case "on":
                    BlocchioCommand.this.service.setEnabled(playerRef, true);
                    enabled = true;
                    break;
                case "off":
                    BlocchioCommand.this.service.setEnabled(playerRef, false);
                    enabled = false;
                    break;
                case "toggle":
                    // Unlike on and off, the reply here reflects the state that toggleEnabled
                    // returns after flipping it.
                    enabled = BlocchioCommand.this.service.toggleEnabled(playerRef);
                    break;
                // Sends an error and returns before the final "HUD is now" reply, so an invalid
                // mode changes nothing and sends only that one message.
                default:
                    Message body = Message.raw("");
                    body.insert(Message.raw("Invalid toggle option. Use: ").color("#fbbf24"));
                    body.insert(Message.raw(TOGGLE_HELP).bold(true).color("#4de3fa"));
                    ctx.sendMessage(BlocchioCommand.prefixed(body));
                    return;
            }

            Message body = Message.raw("");
            body.insert(Message.raw("HUD is now ").color("#e2e8f0"));
            body.insert(Message.raw(enabled ? "ON" : "OFF").bold(true).color(enabled ? "#22c55e" : "#f87171"));
            ctx.sendMessage(BlocchioCommand.prefixed(body));
        }
    }

    /**
     * Flips developer mode through the service and reports the new state that toggleDevMode
     * returns. ON is shown in purple and OFF in red.
     */
    private class DevCommand extends PublicPlayerCommand {
        private DevCommand() {
            super(BlocchioCommand.this.commandsRequirePermission, "dev", "Toggle developer mode");
        }

        @Override
        protected void execute(
                @Nonnull CommandContext ctx,
                @Nonnull Store<EntityStore> store,
                @Nonnull Ref<EntityStore> ref,
                @Nonnull PlayerRef playerRef,
                @Nonnull World world
        ) {
            boolean enabled = BlocchioCommand.this.service.toggleDevMode(playerRef);
            Message body = Message.raw("");
            body.insert(Message.raw("Developer mode is now ").color("#e2e8f0"));
            body.insert(Message.raw(enabled ? "ON" : "OFF").bold(true).color(enabled ? "#a78bfa" : "#f87171"));
            ctx.sendMessage(BlocchioCommand.prefixed(body));
        }
    }

    private class PosCommand extends PublicPlayerCommand {
        /**
         * This text is shown to players, so it should list the same six values as the switch cases
         * in execute.
         */
        private static final String POS_HELP = "default, top_left, top_center, top_right, bottom_left, bottom_center";
        private static final String POS_EXAMPLE = "/blocchio pos top_right";
        private final RequiredArg<String> positionArg = this.withRequiredArg(
                "position",
                "HUD position. Options: " + POS_HELP + ". Example: " + POS_EXAMPLE,
                ArgTypes.STRING
        );

        private PosCommand() {
            super(BlocchioCommand.this.commandsRequirePermission, "pos", "Change HUD position");
            this.addUsageVariant(new PosUsageVariant());
        }

        private class PosUsageVariant extends PublicCommandBase {
            private PosUsageVariant() {
                super(BlocchioCommand.this.commandsRequirePermission, "Show usage for /blocchio pos");
            }

            @Override
            protected void executeSync(@Nonnull CommandContext ctx) {
                Message body = Message.raw("");
                body.insert(Message.raw("Usage: ").color("#e2e8f0"));
                body.insert(Message.raw(POS_EXAMPLE).bold(true).color("#4de3fa"));
                body.insert("\n");
                body.insert(Message.raw("Options: ").color("#e2e8f0"));
                body.insert(Message.raw(POS_HELP).bold(true).color("#4de3fa"));
                ctx.sendMessage(BlocchioCommand.prefixed(body));
            }
        }

        @Override
        protected void execute(
                @Nonnull CommandContext ctx,
                @Nonnull Store<EntityStore> store,
                @Nonnull Ref<EntityStore> ref,
                @Nonnull PlayerRef playerRef,
                @Nonnull World world
        ) {
            String pos = this.positionArg.get(ctx);
            String normalized = pos == null ? "" : pos.trim().toLowerCase();
            // Only these six values, after trimming and lowercasing, update the position. For
            // example, "Top_Right" is accepted and echoed back as top_right. Any other value gets
            // the option list and no update.
            switch (normalized) {
                case "default":
                case "top_left":
                case "top_center":
                case "top_right":
                case "bottom_left":
                case "bottom_center":
                    BlocchioCommand.this.service.updatePosition(playerRef, pos);
                    Message body = Message.raw("");
                    body.insert(Message.raw("Position updated to: ").color("#e2e8f0"));
                    body.insert(Message.raw(normalized).bold(true).color("#4de3fa"));
                    ctx.sendMessage(BlocchioCommand.prefixed(body));
                    break;
                default:
                    Message invalid = Message.raw("");
                    invalid.insert(Message.raw("Invalid position. Use: ").color("#fbbf24"));
                    invalid.insert(Message.raw(POS_HELP).bold(true).color("#4de3fa"));
                    ctx.sendMessage(BlocchioCommand.prefixed(invalid));
            }
        }
    }

    private class SizeCommand extends PublicPlayerCommand {
        /**
         * This text is shown in the usage and error messages, so it should name the same three
         * presets as the switch in execute.
         */
        private static final String SIZE_HELP = "small, medium, large";
        private static final String SIZE_EXAMPLE = "/blocchio size medium";
        private final RequiredArg<String> sizeArg = this.withRequiredArg(
                "preset",
                "HUD size preset. Options: " + SIZE_HELP + ". Example: /blocchio size large",
                ArgTypes.STRING
        );

        private SizeCommand() {
            super(BlocchioCommand.this.commandsRequirePermission, "size", "Change HUD size preset");
            this.addUsageVariant(new SizeUsageVariant());
        }

        private class SizeUsageVariant extends PublicCommandBase {
            private SizeUsageVariant() {
                super(BlocchioCommand.this.commandsRequirePermission, "Show usage for /blocchio size");
            }

            @Override
            protected void executeSync(@Nonnull CommandContext ctx) {
                Message body = Message.raw("");
                body.insert(Message.raw("Usage: ").color("#e2e8f0"));
                body.insert(Message.raw(SIZE_EXAMPLE).bold(true).color("#4de3fa"));
                body.insert("\n");
                body.insert(Message.raw("Options: ").color("#e2e8f0"));
                body.insert(Message.raw(SIZE_HELP).bold(true).color("#4de3fa"));
                ctx.sendMessage(BlocchioCommand.prefixed(body));
            }
        }

        @Override
        protected void execute(
                @Nonnull CommandContext ctx,
                @Nonnull Store<EntityStore> store,
                @Nonnull Ref<EntityStore> ref,
                @Nonnull PlayerRef playerRef,
                @Nonnull World world
        ) {
            String preset = this.sizeArg.get(ctx);
            String normalized = preset == null ? "" : preset.trim().toLowerCase();
            // The value passed to the service is already trimmed and lowercased, so "LARGE " is
            // stored as "large". Anything outside the three presets gets the option list and no
            // update.
            switch (normalized) {
                case "small":
                case "medium":
                case "large":
                    BlocchioCommand.this.service.updateSizePreset(playerRef, normalized);
                    Message body = Message.raw("");
                    body.insert(Message.raw("Size updated to: ").color("#e2e8f0"));
                    body.insert(Message.raw(normalized).bold(true).color("#4de3fa"));
                    ctx.sendMessage(BlocchioCommand.prefixed(body));
                    break;
                default:
                    Message invalid = Message.raw("");
                    invalid.insert(Message.raw("Invalid size. Use: ").color("#fbbf24"));
                    invalid.insert(Message.raw(SIZE_HELP).bold(true).color("#4de3fa"));
                    ctx.sendMessage(BlocchioCommand.prefixed(invalid));
            }
        }
    }
}
