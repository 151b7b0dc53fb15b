/*
 * Converts per-player HUD settings between live PlayerHudSettings objects and a flat Properties
 * map whose keys have the form "<uuid>.<field>", and reads and writes that map as a single
 * properties file. On startup a caller uses load() to read the file and then loadInto() to copy
 * values onto objects obtained through its own lookup callback. On shutdown or change, saveFrom()
 * builds a fresh map from the caller's settings map and save() writes it out. The caller supplies
 * the position, size and range callbacks, so both directions apply the same normalization rules.
 * The only state kept here is the two paths, and both I/O methods log failures instead of
 * throwing.
 */
package org.quarilor.plugin.hud.storage;

import com.hypixel.hytale.logger.HytaleLogger;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.IntUnaryOperator;
import java.util.logging.Level;

import javax.annotation.Nonnull;

import org.quarilor.plugin.hud.PlayerHudSettings;
import org.quarilor.plugin.hud.SizePreset;

/**
 * Saves and loads Blocchio's per-player HUD preferences as Java properties.
 *
 * <p>The in-memory {@link PlayerHudSettings} instances are supplied by the
 * caller. This store only handles conversion to and from the properties
 * format and reading and writing the settings file.</p>
 */
public final class LookHudSettingsStore {
    /**
     * Logger for player-settings load and save failures.
     */
    private static final HytaleLogger LOGGER = HytaleLogger.forEnclosingClass();

    /**
     * Data directory that contains the settings file.
     */
    private final Path dataDirectory;

    /**
     * File path used for persistent player HUD settings.
     */
    private final Path settingsPath;

    /**
     * Creates a settings store for one data directory and one properties file.
     */
    public LookHudSettingsStore(@Nonnull Path dataDirectory, @Nonnull Path settingsPath) {
        // Paths are stored as given. Only dataDirectory is ever created by load and save, so the
        // settings file's parent must be that directory or must already exist, or the write fails
        // and is only logged.
        this.dataDirectory = dataDirectory;
        this.settingsPath = settingsPath;
    }

    /**
     * Loads the raw properties file.
     *
     * <p>Missing files are treated as an empty settings store so first launch
     * does not fail. Any read error is logged and returns empty properties.</p>
     */
    @Nonnull
    public Properties load() {
        try {
            // The directory is created even on a read, so it exists before the first save. If
            // creation fails, control goes to the catch and the result is empty properties, just
            // as for a read error.
            if (!Files.exists(dataDirectory)) {
                Files.createDirectories(dataDirectory);
            }
            Properties props = new Properties();
            if (!Files.exists(settingsPath)) {
                return props;
            }
            // Properties.load on a byte stream reads ISO 8859-1 with backslash-u escapes, which
            // matches what Properties.store writes in save. The try-with-resources block closes
            // the stream before the properties are returned.
            try (InputStream in = Files.newInputStream(settingsPath)) {
                props.load(in);
            }
            return props;
        } catch (Throwable t) {
            LOGGER.at(Level.WARNING).withCause(t).log("Failed to load Blocchio player settings");
            return new Properties();
        }
    }

    /**
     * Saves the provided properties to disk.
     *
     * @param props precomputed properties to write
     */
    public void save(@Nonnull Properties props) {
        try {
            if (!Files.exists(dataDirectory)) {
                Files.createDirectories(dataDirectory);
            }
            // Files.newOutputStream with no options creates the file or truncates an existing one.
            // The whole file is therefore replaced by exactly the keys in props, and players
            // absent from the map vanish from disk.
            try (OutputStream out = Files.newOutputStream(settingsPath)) {
                // Besides the key lines, store writes this text as a leading comment line followed
                // by a timestamp comment line.
                props.store(out, "Blocchio per-player HUD settings");
            }
        } catch (Throwable t) {
            // The caller is not told of a failure; the in-memory settings stay as they were, and
            // the file may be missing or left as it was.
            LOGGER.at(Level.WARNING).withCause(t).log("Failed to save Blocchio player settings");
        }
    }

    /**
     * Applies persisted properties onto runtime settings objects.
     *
     * <p>The method mutates the settings objects obtained through the
     * {@code getOrCreate} function. Keys that are not {@code <uuid>.<field>}
     * and unparsable numbers are ignored, while recognized values are
     * normalized and clamped using the injected callbacks.</p>
     *
     * @param props loaded persistent settings
     * @param getOrCreate callback that creates or retrieves one runtime
     *                   settings object
     * @param normalizePosition callback that normalizes one position key
     * @param normalizeSize callback that parses one size label
     * @param clampBlockRange callback that clamps block scan range
     * @param clampEntityRange callback that clamps entity scan range
     */
    public void loadInto(@Nonnull Properties props,
                         @Nonnull Function<UUID, PlayerHudSettings> getOrCreate,
                         @Nonnull Function<String, String> normalizePosition,
                         @Nonnull Function<String, SizePreset> normalizeSize,
                         @Nonnull IntUnaryOperator clampBlockRange,
                         @Nonnull IntUnaryOperator clampEntityRange) {
        // Each key is handled on its own, so the unspecified iteration order of the name set does
        // not change the result. Field names match case-insensitively, so "ENABLED" and "enabled"
        // reach the same branch.
        for (String key : props.stringPropertyNames()) {
            int dot = key.indexOf('.');
            // The key is split at the first dot, because UUID text contains hyphens but no dots.
            // Examples: "x.enabled" has dot 1 and is kept; ".enabled" has dot 0, a key with no dot
            // gives -1, and "x." ends at the dot, and all three are skipped. "uuid.a.b" gives the
            // field "a.b", which matches no branch.
            if (dot <= 0 || dot + 1 >= key.length()) {
                continue;
            }

            String uuidStr = key.substring(0, dot);
            String field = key.substring(dot + 1);

            UUID uuid;
            try {
                // A malformed UUID is skipped before getOrCreate runs, so junk keys never create a
                // settings object.
                uuid = UUID.fromString(uuidStr);
            } catch (IllegalArgumentException ignored) {
                continue;
            }

            // This runs for every key with a valid UUID, even one whose field matches no branch
            // below. An unknown field therefore still creates or fetches that player's entry.
            PlayerHudSettings s = getOrCreate.apply(uuid);

            // The key came from the name set, so its value is present and not null; the ""
            // fallback is not reached for string values.
            String value = props.getProperty(key, "");

            // Booleans go through parseBool, so any text other than true, 1 or yes (ignoring case)
            // loads as false rather than keeping the previous value.
            if (field.equalsIgnoreCase("enabled")) {
                s.enabled = parseBool(value);
            } else if (field.equalsIgnoreCase("position")) {
                // The raw text is passed to the caller's normalizer, which decides the fallback
                // for unknown or blank positions.
                s.position = normalizePosition.apply(value);
            } else if (field.equalsIgnoreCase("auto_width_enabled")) {
                s.autoWidthEnabled = parseBool(value);
            } else if (field.equalsIgnoreCase("custom_layout_enabled")) {
                s.customLayoutEnabled = parseBool(value);
            } else if (field.equalsIgnoreCase("custom_layout_mode")) {
                // A blank value falls back to "lt"; otherwise the value is trimmed and lowercased,
                // so " RB " becomes "rb".
                s.customLayoutMode = value == null || value.isBlank() ? "lt" : value.trim().toLowerCase();
            } else if (field.equalsIgnoreCase("custom_layout_x")) {
                try {
                    // Unlike booleans, an unparsable number such as "12a" leaves the field as it
                    // was, either the object's default or a value set earlier. Surrounding spaces
                    // are trimmed first, so " 40 " parses as 40.
                    s.customLayoutX = Integer.parseInt(value.trim());
                } catch (NumberFormatException ignored) {
                    // Keep current value
                }
            } else if (field.equalsIgnoreCase("custom_layout_y")) {
                try {
                    s.customLayoutY = Integer.parseInt(value.trim());
                } catch (NumberFormatException ignored) {
                    // Keep current value
                }
            } else if (field.equalsIgnoreCase("size")) {
                // The size label is handed over untrimmed; SizePreset selection and the fallback
                // for bad text belong to the caller.
                s.size = normalizeSize.apply(value);
            } else if (field.equalsIgnoreCase("block_range")) {
                try {
                    // The clamp runs only after a successful parse. "500" is clamped by the
                    // callback, while "abc" throws before the clamp and keeps the current range.
                    s.blockRange = clampBlockRange.applyAsInt(Integer.parseInt(value.trim()));
                } catch (NumberFormatException ignored) {
                    // Keep current value
                }
            } else if (field.equalsIgnoreCase("entity_range")) {
                try {
                    s.entityRange = clampEntityRange.applyAsInt(Integer.parseInt(value.trim()));
                } catch (NumberFormatException ignored) {
                    // Keep current value
                }
            } else if (field.equalsIgnoreCase("block_hud_enabled")) {
                s.blockHudEnabled = parseBool(value);
            } else if (field.equalsIgnoreCase("entity_hud_enabled")) {
                s.entityHudEnabled = parseBool(value);
            } else if (field.equalsIgnoreCase("farming_hud_enabled")) {
                s.farmingHudEnabled = parseBool(value);
            } else if (field.equalsIgnoreCase("show_block_id")) {
                s.showBlockId = parseBool(value);
            } else if (field.equalsIgnoreCase("show_entity_id")) {
                s.showEntityId = parseBool(value);
            } else if (field.equalsIgnoreCase("show_block_origin")) {
                s.showBlockOrigin = parseBool(value);
            } else if (field.equalsIgnoreCase("show_block_category")) {
                s.showBlockCategory = parseBool(value);
            } else if (field.equalsIgnoreCase("show_entity_status")) {
                s.showEntityStatus = parseBool(value);
            } else if (field.equalsIgnoreCase("show_entity_health")) {
                s.showEntityHealth = parseBool(value);
            } else if (field.equalsIgnoreCase("entity_health_as_bar")) {
                s.entityHealthAsBar = parseBool(value);
            } else if (field.equalsIgnoreCase("entity_health_color")) {
                // Colour strings are stored verbatim, with no trimming or format check, and an
                // empty value stays empty. The save side substitutes defaults only for null.
                s.entityHealthColor = value;
            } else if (field.equalsIgnoreCase("name_color")) {
                s.nameColor = value;
            } else if (field.equalsIgnoreCase("id_color")) {
                s.idColor = value;
            } else if (field.equalsIgnoreCase("origin_color")) {
                s.originColor = value;
            } else if (field.equalsIgnoreCase("show_crop_name")) {
                s.showCropName = parseBool(value);
            } else if (field.equalsIgnoreCase("show_growth_stage")) {
                s.showGrowthStage = parseBool(value);
            } else if (field.equalsIgnoreCase("show_growth_percent")) {
                s.showGrowthPercent = parseBool(value);
            } else if (field.equalsIgnoreCase("show_generation")) {
                s.showGeneration = parseBool(value);
            } else if (field.equalsIgnoreCase("show_growth_rate")) {
                s.showGrowthRate = parseBool(value);
            } else if (field.equalsIgnoreCase("show_soil_status")) {
                s.showSoilStatus = parseBool(value);
            } else if (field.equalsIgnoreCase("show_fertilizer")) {
                s.showFertilizer = parseBool(value);
            } else if (field.equalsIgnoreCase("dev_mode")) {
                s.devMode = parseBool(value);
            } else if (field.equalsIgnoreCase("category_color")) {
                s.categoryColor = value;
            } else if (field.equalsIgnoreCase("mod_tag_enabled")) {
                s.modTagEnabled = parseBool(value);
            } else if (field.equalsIgnoreCase("mod_tag_color")) {
                s.modTagColor = value;
            } else if (field.equalsIgnoreCase("mod_tag_bold")) {
                s.modTagBold = parseBool(value);
            } else if (field.equalsIgnoreCase("mod_tag_italic")) {
                s.modTagItalic = parseBool(value);
            } else if (field.equalsIgnoreCase("entity_name_color")) {
                s.entityNameColor = value;
            } else if (field.equalsIgnoreCase("entity_id_color")) {
                s.entityIdColor = value;
            } else if (field.equalsIgnoreCase("entity_status_color")) {
                s.entityStatusColor = value;
            } else if (field.equalsIgnoreCase("entity_name_bold")) {
                s.entityNameBold = parseBool(value);
            } else if (field.equalsIgnoreCase("entity_name_italic")) {
                s.entityNameItalic = parseBool(value);
            } else if (field.equalsIgnoreCase("entity_id_bold")) {
                s.entityIdBold = parseBool(value);
            } else if (field.equalsIgnoreCase("entity_id_italic")) {
                s.entityIdItalic = parseBool(value);
            } else if (field.equalsIgnoreCase("name_bold")) {
                s.nameBold = parseBool(value);
            } else if (field.equalsIgnoreCase("name_italic")) {
                s.nameItalic = parseBool(value);
            } else if (field.equalsIgnoreCase("id_bold")) {
                s.idBold = parseBool(value);
            } else if (field.equalsIgnoreCase("id_italic")) {
                s.idItalic = parseBool(value);
            }
        }
    }

    /**
     * Converts runtime settings objects into persisted properties.
     *
     * <p>Each setting is written as {@code <uuid>.<field>=<value>}. Positions
     * are normalized and ranges clamped on write, and missing strings are
     * replaced by defaults.</p>
     */
    @Nonnull
    public Properties saveFrom(@Nonnull Map<UUID, PlayerHudSettings> settings,
                               @Nonnull Function<String, String> normalizePosition,
                               @Nonnull IntUnaryOperator clampBlockRange,
                               @Nonnull IntUnaryOperator clampEntityRange) {
        // A new map is built on every call from the given settings alone. Combined with save,
        // which replaces the file, the file ends up holding only the players in this map.
        Properties props = new Properties();
        for (Map.Entry<UUID, PlayerHudSettings> entry : settings.entrySet()) {
            UUID uuid = entry.getKey();
            PlayerHudSettings s = entry.getValue();
            // Null keys or values, which some Map implementations allow, are skipped so that no
            // "null.<field>" keys are written.
            if (uuid == null || s == null) {
                continue;
            }
            // String.valueOf writes "true" or "false", which parseBool reads back unchanged.
            props.setProperty(uuid + ".enabled", String.valueOf(s.enabled));
            // Position is normalized on write as well as on read, so a value that is invalid in
            // memory is not persisted as is.
            props.setProperty(uuid + ".position", normalizePosition.apply(s.position));
            props.setProperty(uuid + ".auto_width_enabled", String.valueOf(s.autoWidthEnabled));
            props.setProperty(uuid + ".custom_layout_enabled", String.valueOf(s.customLayoutEnabled));
            // A null mode is written as "lt", the same default that loadInto uses for a blank
            // mode.
            props.setProperty(uuid + ".custom_layout_mode", s.customLayoutMode != null ? s.customLayoutMode : "lt");
            props.setProperty(uuid + ".custom_layout_x", String.valueOf(s.customLayoutX));
            props.setProperty(uuid + ".custom_layout_y", String.valueOf(s.customLayoutY));
            // The enum constant name is lowercased, so MEDIUM is written as "medium"; a null size
            // is written as the MEDIUM label. On load this text goes to normalizeSize.
            props.setProperty(uuid + ".size", s.size != null ? s.size.name().toLowerCase() : SizePreset.MEDIUM.name().toLowerCase());
            // Ranges are clamped on write as well, so an out-of-range in-memory value is corrected
            // in the file even though the object itself is not changed.
            props.setProperty(uuid + ".block_range", String.valueOf(clampBlockRange.applyAsInt(s.blockRange)));
            props.setProperty(uuid + ".entity_range", String.valueOf(clampEntityRange.applyAsInt(s.entityRange)));
            props.setProperty(uuid + ".block_hud_enabled", String.valueOf(s.blockHudEnabled));
            props.setProperty(uuid + ".entity_hud_enabled", String.valueOf(s.entityHudEnabled));
            props.setProperty(uuid + ".farming_hud_enabled", String.valueOf(s.farmingHudEnabled));
            props.setProperty(uuid + ".show_block_id", String.valueOf(s.showBlockId));
            props.setProperty(uuid + ".show_entity_id", String.valueOf(s.showEntityId));
            props.setProperty(uuid + ".show_block_origin", String.valueOf(s.showBlockOrigin));
            props.setProperty(uuid + ".show_block_category", String.valueOf(s.showBlockCategory));
            props.setProperty(uuid + ".show_entity_status", String.valueOf(s.showEntityStatus));
            props.setProperty(uuid + ".show_entity_health", String.valueOf(s.showEntityHealth));
            props.setProperty(uuid + ".entity_health_as_bar", String.valueOf(s.entityHealthAsBar));
            // A null colour is replaced by a fixed default string. A non-null value, including an
            // empty one, is written as it stands and is read back verbatim.
            props.setProperty(uuid + ".entity_health_color", s.entityHealthColor != null ? s.entityHealthColor : "#22c55e");
            props.setProperty(uuid + ".name_color", s.nameColor != null ? s.nameColor : "#f8fafc");
            props.setProperty(uuid + ".id_color", s.idColor != null ? s.idColor : "#4de3fa");
            props.setProperty(uuid + ".origin_color", s.originColor != null ? s.originColor : "#94a3b8");
            props.setProperty(uuid + ".show_crop_name", String.valueOf(s.showCropName));
            props.setProperty(uuid + ".show_growth_stage", String.valueOf(s.showGrowthStage));
            props.setProperty(uuid + ".show_growth_percent", String.valueOf(s.showGrowthPercent));
            props.setProperty(uuid + ".show_generation", String.valueOf(s.showGeneration));
            props.setProperty(uuid + ".show_growth_rate", String.valueOf(s.showGrowthRate));
            props.setProperty(uuid + ".show_soil_status", String.valueOf(s.showSoilStatus));
            props.setProperty(uuid + ".show_fertilizer", String.valueOf(s.showFertilizer));
            props.setProperty(uuid + ".dev_mode", String.valueOf(s.devMode));
            props.setProperty(uuid + ".category_color", s.categoryColor != null ? s.categoryColor : "#94a3b8");
            props.setProperty(uuid + ".mod_tag_enabled", String.valueOf(s.modTagEnabled));
            props.setProperty(uuid + ".mod_tag_color", s.modTagColor != null ? s.modTagColor : "#fbbf24");
            props.setProperty(uuid + ".mod_tag_bold", String.valueOf(s.modTagBold));
            props.setProperty(uuid + ".mod_tag_italic", String.valueOf(s.modTagItalic));
            props.setProperty(uuid + ".entity_name_color", s.entityNameColor != null ? s.entityNameColor : "#f8fafc");
            props.setProperty(uuid + ".entity_id_color", s.entityIdColor != null ? s.entityIdColor : "#4de3fa");
            props.setProperty(uuid + ".entity_status_color", s.entityStatusColor != null ? s.entityStatusColor : "#e8e9eb");
            props.setProperty(uuid + ".entity_name_bold", String.valueOf(s.entityNameBold));
            props.setProperty(uuid + ".entity_name_italic", String.valueOf(s.entityNameItalic));
            props.setProperty(uuid + ".entity_id_bold", String.valueOf(s.entityIdBold));
            props.setProperty(uuid + ".entity_id_italic", String.valueOf(s.entityIdItalic));
            props.setProperty(uuid + ".name_bold", String.valueOf(s.nameBold));
            props.setProperty(uuid + ".name_italic", String.valueOf(s.nameItalic));
            props.setProperty(uuid + ".id_bold", String.valueOf(s.idBold));
            props.setProperty(uuid + ".id_italic", String.valueOf(s.idItalic));
        }
        // The caller passes this map to save; nothing is written to disk here.
        return props;
    }

    /**
     * Parses the lightweight boolean values used in the settings properties
     * file.
     */
    private static boolean parseBool(@Nonnull String value) {
        // No trimming is done, so " true" parses as false. Matching ignores case: "YES" and "1"
        // give true, while "on" and "0" give false. The value must not be null; loadInto meets
        // this because each value comes from a key that is present.
        return value.equalsIgnoreCase("true") || value.equalsIgnoreCase("1") || value.equalsIgnoreCase("yes");
    }
}
