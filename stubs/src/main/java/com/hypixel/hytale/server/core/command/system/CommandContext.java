// Stand-in for the game server's command context: not the game server (see README).
package com.hypixel.hytale.server.core.command.system;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.command.system.arguments.system.RequiredArg;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.Map;
import java.util.function.Consumer;

/** One run of a command: who sent it, what they typed, the parsed arguments and where replies go. */
public final class CommandContext {
    private final PlayerRef sender;
    private final String input;
    private final Map<RequiredArg<?>, Object> arguments;
    private final Consumer<Message> replies;

    CommandContext(PlayerRef sender, String input, Map<RequiredArg<?>, Object> arguments, Consumer<Message> replies) {
        this.sender = sender;
        this.input = input;
        this.arguments = arguments;
        this.replies = replies;
    }

    public boolean isPlayer() {
        return sender != null;
    }

    public PlayerRef senderAsPlayer() {
        return sender;
    }

    public Ref<EntityStore> senderAsPlayerRef() {
        return sender == null ? null : sender.getReference();
    }

    public String getInputString() {
        return input;
    }

    public void sendMessage(Message message) {
        replies.accept(message);
    }

    @SuppressWarnings("unchecked")
    public <T> T getArgument(RequiredArg<T> arg) {
        return (T) arguments.get(arg);
    }
}
