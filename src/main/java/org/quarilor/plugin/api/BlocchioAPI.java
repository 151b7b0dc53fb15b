package org.quarilor.plugin.api;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Public runtime API exposed by Blocchio.
 *
 * <p>Allows mods and plugins to register custom entity icons at runtime.
 *
 * <h3>Example – register an icon from another mod's Assets.zip</h3>
 * <pre>{@code
 * // In your plugin's setup() or onPlayerReady():
 * BlocchioAPI.registerEntityIcon("mydungeons_boss", "MyMod_Assets:Textures/Boss_Icon.png");
 * }</pre>
 *
 * <h3>Example – register multiple icons</h3>
 * <pre>{@code
 * BlocchioAPI.registerEntityIcon("goblin_scout",   "MyMod_Assets:Textures/Goblin/Scout_Icon.png");
 * BlocchioAPI.registerEntityIcon("goblin_warrior", "MyMod_Assets:Textures/Goblin/Warrior_Icon.png");
 * BlocchioAPI.registerEntityIcon("goblin_shaman",  "MyMod_Assets:Textures/Goblin/Shaman_Icon.png");
 * }</pre>
 *
 * <h3>Notes</h3>
 * <ul>
 *   <li>Icon keys are case-insensitive; they are trimmed and every character other
 *       than letters, digits, {@code _} and {@code -} becomes an underscore
 *       (e.g. {@code "forgotten_temple"}).</li>
 * </ul>
 */
public final class BlocchioAPI {

    private BlocchioAPI() {}

    // sanitized entity key → asset path
    private static final ConcurrentHashMap<String, String> ENTITY_ICONS =
            new ConcurrentHashMap<>();

    /**
     * Register a custom HUD icon for an entity key.
     *
     * @param entityKey  Entity key; it is sanitized to lowercase with underscores
     *                   (e.g. {@code "forgotten_temple"}).
     * @param assetPath  Texture path to the icon asset
     *                   (e.g. {@code "MyMod_Assets:Textures/Boss_Icon.png"}).
     *                   Empty paths are ignored.
     */
    public static void registerEntityIcon(@Nonnull String entityKey, @Nonnull String assetPath) {
        String key = sanitize(entityKey);
        // A key that sanitizes to empty, or a null or empty path, is dropped silently. A repeated
        // key replaces the earlier path.
        if (key.isEmpty() || assetPath == null || assetPath.isEmpty()) return;
        ENTITY_ICONS.put(key, assetPath);
    }

    /**
     * Remove a previously registered custom icon.
     *
     * @param entityKey Same key passed to {@link #registerEntityIcon}.
     */
    public static void unregisterEntityIcon(@Nonnull String entityKey) {
        // Sanitized the same way as registration, so any spelling that sanitizes to the same key
        // removes the entry.
        ENTITY_ICONS.remove(sanitize(entityKey));
    }

    // ---- lookup helpers --------------------------------

    /** Returns the registered asset path for an entity key, or null if not registered. */
    @Nullable
    public static String getRegisteredIcon(@Nonnull String sanitizedKey) {
        // Only lowercases the key. Callers must pass the sanitized form, so "Forgotten Temple"
        // finds nothing.
        return ENTITY_ICONS.get(sanitizedKey.toLowerCase(Locale.ROOT));
    }

    /** Returns an unmodifiable view of all registered icons (key → asset path). */
    @Nonnull
    public static Map<String, String> getRegisteredIcons() {
        // The view is live: later registrations and removals show through it, but callers cannot
        // change it.
        return Collections.unmodifiableMap(ENTITY_ICONS);
    }

    @Nonnull
    private static String sanitize(@Nonnull String name) {
        // Example: "  Forgotten Temple!! " becomes "forgotten temple!!", then
        // "forgotten_temple__", then "forgotten_temple_", and finally "forgotten_temple". Input
        // made only of symbols sanitizes to "".
        return name.trim()
                .toLowerCase(Locale.ROOT)
                .replaceAll("[^a-z0-9_\\-]", "_")
                .replaceAll("_+", "_")
                .replaceAll("^_|_$", "");
    }
}
