// Stand-in for the game server's synchronous command base: not the game server (see README).
package com.hypixel.hytale.server.core.command.system.basecommands;

import com.hypixel.hytale.server.core.command.system.AbstractCommand;
import com.hypixel.hytale.server.core.command.system.CommandContext;

/** Runs on the caller's thread, for any sender. */
public abstract class CommandBase extends AbstractCommand {
    protected CommandBase(String name, String description) {
        super(name, description);
    }

    protected CommandBase(String description) {
        super(description);
    }

    protected abstract void executeSync(CommandContext ctx);

    @Override
    protected void run(CommandContext ctx) {
        executeSync(ctx);
    }
}
