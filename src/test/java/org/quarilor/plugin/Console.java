package org.quarilor.plugin;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Path;
import java.util.List;

import standin.StandInServer;

/** Drives the stand-in server with the plug-in loaded from its manifest, line by line as a person would. */
final class Console {
    private final StandInServer server;

    Console(Path dataDirectory, String... online) throws Exception {
        this.server = new StandInServer(dataDirectory, List.of(online));
    }

    /**
     * Runs the lines in order and returns all they printed. A selector that names no element of the
     * documents, or a document that is missing, fails the test.
     */
    String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) {
            out.append(server.exec(line));
        }
        assertFalse(out.toString().contains(" ! no "), out::toString);
        return out.toString();
    }

    String hud(String player, String selector) {
        return server.client(player).get("hud", selector);
    }

    String page(String player, String selector) {
        return server.client(player).get("page", selector);
    }

    boolean hasPage(String player) {
        return server.client(player).hasPage();
    }
}
