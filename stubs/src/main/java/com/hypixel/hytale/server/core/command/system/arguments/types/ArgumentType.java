// Stand-in for the game server's argument type: not the game server (see README).
package com.hypixel.hytale.server.core.command.system.arguments.types;

public interface ArgumentType<T> {
    T parse(String token);
}
