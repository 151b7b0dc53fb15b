// Stand-in for the game server's command registry and dispatcher: not the game server (see README).
package com.hypixel.hytale.server.core.command.system;

import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.command.system.arguments.system.RequiredArg;
import com.hypixel.hytale.server.core.universe.PlayerRef;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

/** Registered commands, and the host's way of choosing, permitting and running one from a typed line. */
public final class CommandRegistry {
    private final List<AbstractCommand> commands = new ArrayList<>();

    public void registerCommand(AbstractCommand command) {
        commands.add(command);
    }

    /**
     * Runs a typed line for a player (or the console when sender is null, which holds every node).
     * Words that name subcommands descend; the rest are arguments, matched to the command's own
     * required ones, else to a usage variant with as many, else to the command when it allows extras.
     */
    public void dispatch(PlayerRef sender, Set<String> grantedNodes, String line, Consumer<Message> replies) {
        String input = line.trim();
        String[] words = (input.startsWith("/") ? input.substring(1) : input).split("\\s+");
        AbstractCommand command = commands.stream().filter(c -> c.answersTo(words[0])).findFirst().orElse(null);
        if (command == null) {
            replies.accept(Message.raw("Unknown command: /" + words[0]));
            return;
        }
        int i = 1;
        for (AbstractCommand sub; i < words.length && (sub = command.findSubCommand(words[i])) != null; i++) {
            command = sub;
        }
        List<String> rest = Arrays.asList(words).subList(i, words.length);
        AbstractCommand target = chooseTarget(command, rest.size());
        if (target == null) {
            replies.accept(Message.raw("Wrong number of arguments for /" + String.join(" ", Arrays.asList(words).subList(0, i))
                + ": expected " + command.requiredArgs.size()));
            return;
        }
        for (AbstractCommand c = target; c != null; c = c.parent) {
            String node = c.generatePermissionNode();
            if (sender != null && c.permissionRequired && node != null && !grantedNodes.contains(node)) {
                replies.accept(Message.raw("You do not have permission to use this command (" + node + ")."));
                return;
            }
        }
        Map<RequiredArg<?>, Object> args = new HashMap<>();
        for (int a = 0; a < target.requiredArgs.size(); a++) {
            args.put(target.requiredArgs.get(a), target.requiredArgs.get(a).parse(rest.get(a)));
        }
        target.run(new CommandContext(sender, input, args, replies));
    }

    private static AbstractCommand chooseTarget(AbstractCommand command, int argCount) {
        if (command.requiredArgs.size() == argCount) {
            return command;
        }
        for (AbstractCommand variant : command.usageVariants) {
            if (variant.requiredArgs.size() == argCount) {
                return variant;
            }
        }
        return command.allowsExtraArguments && argCount > command.requiredArgs.size() ? command : null;
    }
}
