// Stand-in for the game server's main class: not the game server (see README).
package com.hypixel.hytale.server.core;

import java.util.concurrent.ScheduledExecutorService;

import standin.ManualScheduler;

public final class HytaleServer {
    /** Runs on the stand-in's clock, which moves only when the console waits. */
    public static final ScheduledExecutorService SCHEDULED_EXECUTOR = new ManualScheduler();

    private HytaleServer() {
    }
}
