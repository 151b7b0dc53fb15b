// Stand-in for the game server's logger: not the game server (see README).
package com.hypixel.hytale.logger;

import java.util.logging.Level;
import java.util.logging.Logger;

/** Fluent front for java.util.logging, named after the class that creates it. */
public final class HytaleLogger {
    private final Logger logger;

    private HytaleLogger(String name) {
        this.logger = Logger.getLogger(name);
    }

    public static HytaleLogger forEnclosingClass() {
        return new HytaleLogger(StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE)
            .getCallerClass().getName());
    }

    public Api atInfo() {
        return at(Level.INFO);
    }

    public Api at(Level level) {
        return new Api(level);
    }

    /** One log call being built. */
    public final class Api {
        private final Level level;
        private Throwable cause;

        private Api(Level level) {
            this.level = level;
        }

        public Api withCause(Throwable cause) {
            this.cause = cause;
            return this;
        }

        public void log(String message) {
            logger.log(level, message, cause);
        }
    }
}
