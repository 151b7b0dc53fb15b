// Stand-in for the game server's command base: not the game server (see README).
package com.hypixel.hytale.server.core.command.system;

import com.hypixel.hytale.server.core.command.system.arguments.system.RequiredArg;
import com.hypixel.hytale.server.core.command.system.arguments.types.ArgumentType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Name, aliases, subcommands, required arguments, usage variants and permission of a command. */
public abstract class AbstractCommand {
    private final String name;
    final List<String> aliases = new ArrayList<>();
    final Map<String, AbstractCommand> subCommands = new LinkedHashMap<>();
    final List<AbstractCommand> usageVariants = new ArrayList<>();
    final List<RequiredArg<?>> requiredArgs = new ArrayList<>();
    boolean allowsExtraArguments;
    boolean permissionRequired = true;
    AbstractCommand parent;

    protected AbstractCommand(String name, String description) {
        this.name = name;
    }

    protected AbstractCommand(String description) {
        this(null, description);
    }

    /** The node a sender needs for this command, or null for none of its own. */
    protected String generatePermissionNode() {
        return null;
    }

    protected void requireNoPermission() {
        this.permissionRequired = false;
    }

    protected void setAllowsExtraArguments(boolean allows) {
        this.allowsExtraArguments = allows;
    }

    protected void addAliases(String... names) {
        aliases.addAll(List.of(names));
    }

    protected void addSubCommand(AbstractCommand sub) {
        sub.parent = this;
        subCommands.put(sub.name.toLowerCase(Locale.ROOT), sub);
    }

    protected void addUsageVariant(AbstractCommand variant) {
        variant.parent = this;
        usageVariants.add(variant);
    }

    protected <T> RequiredArg<T> withRequiredArg(String argName, String description, ArgumentType<T> type) {
        RequiredArg<T> arg = new RequiredArg<>(argName, description, type);
        requiredArgs.add(arg);
        return arg;
    }

    boolean answersTo(String label) {
        return label.equalsIgnoreCase(name) || aliases.stream().anyMatch(label::equalsIgnoreCase);
    }

    AbstractCommand findSubCommand(String label) {
        return subCommands.values().stream().filter(c -> c.answersTo(label)).findFirst().orElse(null);
    }

    /** How the host runs the command once it is chosen and allowed. */
    protected abstract void run(CommandContext ctx);
}
