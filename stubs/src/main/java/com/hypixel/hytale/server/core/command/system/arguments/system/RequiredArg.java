// Stand-in for the game server's required command argument: not the game server (see README).
package com.hypixel.hytale.server.core.command.system.arguments.system;

import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.arguments.types.ArgumentType;

public final class RequiredArg<T> {
    private final ArgumentType<T> type;

    public RequiredArg(String name, String description, ArgumentType<T> type) {
        this.type = type;
    }

    public T parse(String token) {
        return type.parse(token);
    }

    public T get(CommandContext ctx) {
        return ctx.getArgument(this);
    }
}
