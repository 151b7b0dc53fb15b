package org.quarilor.plugin.hud;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads text resources shipped in the plugin jar.
 */
public final class UiResources {
    private UiResources() {
    }

    /**
     * The class-path resource at path as UTF-8 text. A missing or unreadable resource gives an
     * empty string, so a class that loads one while initializing never fails over it.
     */
    public static String loadUtf8OrFallback(Class<?> owner, String path) {
        try (InputStream in = owner.getResourceAsStream(path)) {
            return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }
}
