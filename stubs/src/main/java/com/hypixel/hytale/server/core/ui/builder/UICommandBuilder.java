// Stand-in for the game server's UI command builder: not the game server (see README).
package com.hypixel.hytale.server.core.ui.builder;

import java.util.ArrayList;
import java.util.List;

/** Records append/set/setObject commands in order, for the client to apply. */
public final class UICommandBuilder {
    public enum Kind { APPEND, SET, SET_OBJECT }

    public record Command(Kind kind, String target, Object value) {
    }

    private final List<Command> commands = new ArrayList<>();

    public void append(String documentPath) {
        commands.add(new Command(Kind.APPEND, documentPath, null));
    }

    public void set(String selector, Object value) {
        commands.add(new Command(Kind.SET, selector, value));
    }

    public void setObject(String selector, Object value) {
        commands.add(new Command(Kind.SET_OBJECT, selector, value));
    }

    public List<Command> getCommands() {
        return commands;
    }
}
