// Stand-in for the game server's argument types: not the game server (see README).
package com.hypixel.hytale.server.core.command.system.arguments.types;

public final class ArgTypes {
    public static final ArgumentType<String> STRING = token -> token;

    private ArgTypes() {
    }
}
