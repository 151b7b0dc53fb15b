/*
 * Reads and writes the plugin's properties file that holds the permission switch, slider limits
 * and the server-wide HUD defaults. loadOrCreate reads the file into a Properties object and
 * normalizes commands.require_permission. loadDefaults then turns that same object into a
 * DefaultHudSettings and writes the normalized values back into it. writeOrdered renders the
 * object as a fixed, sectioned text file and replaces the file on disk. The Properties instance is
 * shared state passed between these calls: loadDefaults mutates it, and writeOrdered prints
 * whatever it holds at that moment.
 */
package org.quarilor.plugin.hud;

import com.hypixel.hytale.logger.HytaleLogger;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.function.Function;
import java.util.function.IntUnaryOperator;
import java.util.logging.Level;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Holds only the two paths and caches nothing, so every call reads or writes the file again and
 * reflects only what is on disk or in the Properties passed in.
 */
final class LookHudConfigStore {

  private static final HytaleLogger LOGGER = HytaleLogger.forEnclosingClass();

  /**
   * Directory created on demand at the start of both loadOrCreate and writeOrdered, so a first run
   * with no folder still works for reading and writing.
   */
  private final Path dataDirectory;
  /**
   * Properties file that loadOrCreate reads and writeOrdered overwrites in full.
   */
  private final Path configPath;

  LookHudConfigStore(@Nonnull Path dataDirectory, @Nonnull Path configPath) {
    this.dataDirectory = dataDirectory;
    this.configPath = configPath;
  }

  /**
   * Returns the file's contents with commands.require_permission always present as "true" or
   * "false". It never throws, because every failure is turned into a fresh default object.
   */
  @Nonnull
  Properties loadOrCreate() {
    try {
      if (!Files.exists(dataDirectory)) {
        Files.createDirectories(dataDirectory);
      }

      Properties props = new Properties();
      // A missing file is not an error: props stays empty and every later lookup falls back to its
      // default.
      if (Files.exists(configPath)) {
        try (InputStream in = Files.newInputStream(configPath)) {
          // Reads through a UTF-8 reader because Properties.load(InputStream) would decode bytes
          // as ISO-8859-1 and garble non-Latin values.
          props.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
      }

      // General
      boolean commandsRequirePermission = parseBoolOrDefault(props.getProperty("commands.require_permission"), false);
      // Writes the parsed value back so the key is canonical, for example "YES" becomes "true",
      // "on" becomes "false", and a blank value becomes "false".
      props.setProperty("commands.require_permission", String.valueOf(commandsRequirePermission));

      return props;
    } catch (Throwable t) {
      LOGGER.at(Level.WARNING).withCause(t).log("Failed to load Blocchio config");
      Properties props = new Properties();
      props.setProperty("commands.require_permission", "false");
      return props;
    }
  }

  /**
   * Builds the settings in three passes: built-in defaults, then overrides read from props, then
   * the final values written back into props. The callbacks supply the position and size
   * normalization and the two range clamps, so this class does not need the configured limits.
   */
  @Nonnull
  DefaultHudSettings loadDefaults(
    @Nonnull Properties props,
    @Nonnull Function<String, String> normalizePosition,
    @Nonnull Function<String, SizePreset> normalizeSize,
    @Nonnull IntUnaryOperator clampBlockRange,
    @Nonnull IntUnaryOperator clampEntityRange
  ) {
    // First pass: these literals are the values used when a key is absent, blank or unparsable.
    DefaultHudSettings d = new DefaultHudSettings();
    // Built-in defaults
    d.enabled = true;
    d.position = "default";
    d.size = SizePreset.MEDIUM;
    d.autoWidthEnabled = true;
    d.customLayoutEnabled = false;
    d.customLayoutMode = "lt";
    d.customLayoutX = 0;
    d.customLayoutY = 0;
    // The built-in ranges are clamped as well, so 5 and 8 are pulled inside the configured limits
    // even when no range key exists.
    d.blockRange = clampBlockRange.applyAsInt(5);
    d.entityRange = clampEntityRange.applyAsInt(8);
    d.blockHudEnabled = true;
    d.entityHudEnabled = true;
    d.farmingHudEnabled = true;
    d.showBlockId = true;
    d.showEntityId = true;
    d.showBlockOrigin = true;
    d.showBlockCategory = true;
    d.showEntityStatus = true;
    d.showEntityHealth = true;
    d.entityHealthAsBar = true;
    d.entityHealthColor = "#22c55e";
    d.nameColor = "#f8fafc";
    d.idColor = "#4de3fa";
    d.originColor = "#94a3b8";
    d.categoryColor = "#94a3b8";
    d.modTagEnabled = true;
    d.modTagColor = "#fbbf24";
    d.modTagBold = true;
    d.modTagItalic = false;
    d.entityNameColor = "#f8fafc";
    d.entityIdColor = "#4de3fa";
    d.entityStatusColor = "#e8e9eb";
    d.entityNameBold = true;
    d.entityNameItalic = false;
    d.entityIdBold = true;
    d.entityIdItalic = false;
    d.nameBold = true;
    d.nameItalic = false;
    d.idBold = true;
    d.idItalic = false;

    // Developer mode and farming defaults
    d.devMode = false;
    d.showCropName = true;
    d.showGrowthStage = true;
    d.showGrowthPercent = true;
    d.showGeneration = true;
    d.showGrowthRate = false;
    d.showSoilStatus = true;
    d.showFertilizer = true;

    // Overlay loaded values from properties
    d.enabled = parseBoolOrDefault(props.getProperty("defaults.enabled"), d.enabled);
    // The raw text, or "default" when absent, always goes through normalizePosition, so the stored
    // position is whatever that callback returns.
    d.position = normalizePosition.apply(props.getProperty("defaults.position", d.position));
    // d.size is still MEDIUM at this point, so an absent key passes "medium" to normalizeSize.
    d.size = normalizeSize.apply(props.getProperty("defaults.size", d.size != null ? d.size.name().toLowerCase() : "medium"));
    d.autoWidthEnabled = parseBoolOrDefault(props.getProperty("defaults.auto_width_enabled"), d.autoWidthEnabled);
    d.customLayoutEnabled = parseBoolOrDefault(props.getProperty("defaults.custom_layout_enabled"), d.customLayoutEnabled);
    // The layout mode is taken exactly as written, with no normalization callback.
    d.customLayoutMode = props.getProperty("defaults.custom_layout_mode", d.customLayoutMode);
    // Integers are trimmed before parsing, so " 12 " gives 12. Non-numeric text or a value outside
    // the int range keeps 0.
    d.customLayoutX = parseIntOrDefault(props.getProperty("defaults.custom_layout_x"), d.customLayoutX);
    d.customLayoutY = parseIntOrDefault(props.getProperty("defaults.custom_layout_y"), d.customLayoutY);
    // Parsed, then clamped. For example, block_range=abc keeps the already clamped 5 and clamps it
    // again, and block_range=999 becomes the callback's upper bound.
    d.blockRange = clampBlockRange.applyAsInt(parseIntOrDefault(props.getProperty("defaults.block_range"), d.blockRange));
    d.entityRange = clampEntityRange.applyAsInt(parseIntOrDefault(props.getProperty("defaults.entity_range"), d.entityRange));
    d.blockHudEnabled = parseBoolOrDefault(props.getProperty("defaults.block_hud_enabled"), d.blockHudEnabled);
    d.entityHudEnabled = parseBoolOrDefault(props.getProperty("defaults.entity_hud_enabled"), d.entityHudEnabled);
    d.farmingHudEnabled = parseBoolOrDefault(props.getProperty("defaults.farming_hud_enabled"), d.farmingHudEnabled);

    d.showBlockId = parseBoolOrDefault(props.getProperty("defaults.show_block_id"), d.showBlockId);
    d.showEntityId = parseBoolOrDefault(props.getProperty("defaults.show_entity_id"), d.showEntityId);
    d.showBlockOrigin = parseBoolOrDefault(props.getProperty("defaults.show_block_origin"), d.showBlockOrigin);
    d.showBlockCategory = parseBoolOrDefault(props.getProperty("defaults.show_block_category"), d.showBlockCategory);
    d.showEntityStatus = parseBoolOrDefault(props.getProperty("defaults.show_entity_status"), d.showEntityStatus);
    d.showEntityHealth = parseBoolOrDefault(props.getProperty("defaults.show_entity_health"), d.showEntityHealth);
    d.entityHealthAsBar = parseBoolOrDefault(props.getProperty("defaults.entity_health_as_bar"), d.entityHealthAsBar);
    // Colour strings are copied verbatim with no format check. They can never be null because the
    // fallback passed to getProperty is non-null.
    d.entityHealthColor = props.getProperty("defaults.entity_health_color", d.entityHealthColor);

    d.nameColor = props.getProperty("defaults.name_color", d.nameColor);
    d.idColor = props.getProperty("defaults.id_color", d.idColor);
    d.originColor = props.getProperty("defaults.origin_color", d.originColor);
    d.categoryColor = props.getProperty("defaults.category_color", d.categoryColor);

    d.modTagEnabled = parseBoolOrDefault(props.getProperty("defaults.mod_tag_enabled"), d.modTagEnabled);
    d.modTagColor = props.getProperty("defaults.mod_tag_color", d.modTagColor);
    d.modTagBold = parseBoolOrDefault(props.getProperty("defaults.mod_tag_bold"), d.modTagBold);
    d.modTagItalic = parseBoolOrDefault(props.getProperty("defaults.mod_tag_italic"), d.modTagItalic);

    d.entityNameColor = props.getProperty("defaults.entity_name_color", d.entityNameColor);
    d.entityIdColor = props.getProperty("defaults.entity_id_color", d.entityIdColor);
    d.entityStatusColor = props.getProperty("defaults.entity_status_color", d.entityStatusColor);

    d.entityNameBold = parseBoolOrDefault(props.getProperty("defaults.entity_name_bold"), d.entityNameBold);
    d.entityNameItalic = parseBoolOrDefault(props.getProperty("defaults.entity_name_italic"), d.entityNameItalic);
    d.entityIdBold = parseBoolOrDefault(props.getProperty("defaults.entity_id_bold"), d.entityIdBold);
    d.entityIdItalic = parseBoolOrDefault(props.getProperty("defaults.entity_id_italic"), d.entityIdItalic);

    d.nameBold = parseBoolOrDefault(props.getProperty("defaults.name_bold"), d.nameBold);
    d.nameItalic = parseBoolOrDefault(props.getProperty("defaults.name_italic"), d.nameItalic);
    d.idBold = parseBoolOrDefault(props.getProperty("defaults.id_bold"), d.idBold);
    d.idItalic = parseBoolOrDefault(props.getProperty("defaults.id_italic"), d.idItalic);

    d.showCropName = parseBoolOrDefault(props.getProperty("defaults.farming.show_crop_name"), d.showCropName);
    d.showGrowthStage = parseBoolOrDefault(props.getProperty("defaults.farming.show_growth_stage"), d.showGrowthStage);
    d.showGrowthPercent = parseBoolOrDefault(props.getProperty("defaults.farming.show_growth_percent"), d.showGrowthPercent);
    d.showGeneration = parseBoolOrDefault(props.getProperty("defaults.farming.show_generation"), d.showGeneration);
    d.showGrowthRate = parseBoolOrDefault(props.getProperty("defaults.farming.show_growth_rate"), d.showGrowthRate);
    d.showSoilStatus = parseBoolOrDefault(props.getProperty("defaults.farming.show_soil_status"), d.showSoilStatus);
    d.showFertilizer = parseBoolOrDefault(props.getProperty("defaults.farming.show_fertilizer"), d.showFertilizer);

    d.devMode = parseBoolOrDefault(props.getProperty("defaults.dev_mode"), d.devMode);

    // Populate properties with canonical defaults (normalize / clamp)
    props.setProperty("defaults.enabled", String.valueOf(d.enabled));
    // normalizePosition runs a second time on a value it has already produced, so the stored text
    // equals what that callback returns for its own output.
    props.setProperty("defaults.position", normalizePosition.apply(d.position));
    // Falls back to "medium" if normalizeSize returned null, so setProperty never receives a null
    // value here.
    props.setProperty("defaults.size", d.size != null ? d.size.name().toLowerCase() : SizePreset.MEDIUM.name().toLowerCase());
    props.setProperty("defaults.auto_width_enabled", String.valueOf(d.autoWidthEnabled));
    props.setProperty("defaults.custom_layout_enabled", String.valueOf(d.customLayoutEnabled));
    props.setProperty("defaults.custom_layout_mode", d.customLayoutMode != null ? d.customLayoutMode : "lt");
    props.setProperty("defaults.custom_layout_x", String.valueOf(d.customLayoutX));
    props.setProperty("defaults.custom_layout_y", String.valueOf(d.customLayoutY));
    // The ranges are clamped again on the way out, so the file shows the value the clamp yields
    // for the stored setting.
    props.setProperty("defaults.block_range", String.valueOf(clampBlockRange.applyAsInt(d.blockRange)));
    props.setProperty("defaults.entity_range", String.valueOf(clampEntityRange.applyAsInt(d.entityRange)));
    props.setProperty("defaults.block_hud_enabled", String.valueOf(d.blockHudEnabled));
    props.setProperty("defaults.entity_hud_enabled", String.valueOf(d.entityHudEnabled));
    props.setProperty("defaults.farming_hud_enabled", String.valueOf(d.farmingHudEnabled));
    props.setProperty("defaults.show_block_id", String.valueOf(d.showBlockId));
    props.setProperty("defaults.show_entity_id", String.valueOf(d.showEntityId));
    props.setProperty("defaults.show_block_origin", String.valueOf(d.showBlockOrigin));
    props.setProperty("defaults.show_block_category", String.valueOf(d.showBlockCategory));
    props.setProperty("defaults.show_entity_status", String.valueOf(d.showEntityStatus));
    props.setProperty("defaults.show_entity_health", String.valueOf(d.showEntityHealth));
    props.setProperty("defaults.entity_health_as_bar", String.valueOf(d.entityHealthAsBar));
    props.setProperty("defaults.entity_health_color", d.entityHealthColor);

    props.setProperty("defaults.name_color", d.nameColor);
    props.setProperty("defaults.id_color", d.idColor);
    props.setProperty("defaults.origin_color", d.originColor);
    props.setProperty("defaults.category_color", d.categoryColor);

    props.setProperty("defaults.mod_tag_enabled", String.valueOf(d.modTagEnabled));
    props.setProperty("defaults.mod_tag_color", d.modTagColor);
    props.setProperty("defaults.mod_tag_bold", String.valueOf(d.modTagBold));
    props.setProperty("defaults.mod_tag_italic", String.valueOf(d.modTagItalic));

    props.setProperty("defaults.entity_name_color", d.entityNameColor);
    props.setProperty("defaults.entity_id_color", d.entityIdColor);
    props.setProperty("defaults.entity_status_color", d.entityStatusColor);

    props.setProperty("defaults.entity_name_bold", String.valueOf(d.entityNameBold));
    props.setProperty("defaults.entity_name_italic", String.valueOf(d.entityNameItalic));
    props.setProperty("defaults.entity_id_bold", String.valueOf(d.entityIdBold));
    props.setProperty("defaults.entity_id_italic", String.valueOf(d.entityIdItalic));

    props.setProperty("defaults.name_bold", String.valueOf(d.nameBold));
    props.setProperty("defaults.name_italic", String.valueOf(d.nameItalic));
    props.setProperty("defaults.id_bold", String.valueOf(d.idBold));
    props.setProperty("defaults.id_italic", String.valueOf(d.idItalic));

    props.setProperty("defaults.farming.show_crop_name", String.valueOf(d.showCropName));
    props.setProperty("defaults.farming.show_growth_stage", String.valueOf(d.showGrowthStage));
    props.setProperty("defaults.farming.show_growth_percent", String.valueOf(d.showGrowthPercent));
    props.setProperty("defaults.farming.show_generation", String.valueOf(d.showGeneration));
    props.setProperty("defaults.farming.show_growth_rate", String.valueOf(d.showGrowthRate));
    props.setProperty("defaults.farming.show_soil_status", String.valueOf(d.showSoilStatus));
    props.setProperty("defaults.farming.show_fertilizer", String.valueOf(d.showFertilizer));

    props.setProperty("defaults.dev_mode", String.valueOf(d.devMode));

    // The same values now sit in both the returned object and props.
    return d;
  }

  /**
   * Rewrites the whole file from props in a fixed section order, so the layout stays stable
   * however the keys were loaded. The fallback beside each key is printed only when props lacks
   * that key.
   */
  void writeOrdered(@Nonnull Properties props) {
    try {
      if (!Files.exists(dataDirectory)) {
        Files.createDirectories(dataDirectory);
      }

      // Key lines end with the platform separator, while header lines mix a literal "\n" with nl.
      // Lines built as "\n" followed by nl print as the comment line followed by a blank line.
      String nl = System.lineSeparator();
      StringBuilder sb = new StringBuilder(512);

      sb.append("# Blocchio plugin configuration").append(nl);
      sb.append("# Keys are auto-created/validated on startup.\n").append(nl);
      sb.append("# {player} settings are stored per-player; these are server/local defaults used for first load and Reset.\n")
        .append(nl);
      sb.append(nl);

      sb.append("# General").append(nl);
      sb.append("# If true, commands require permissions (otherwise everyone can use them).\n").append(nl);
      // Printed as stored. loadOrCreate has already reduced it to "true" or "false" unless props
      // came from somewhere else.
      appendKV(sb, "commands.require_permission", props.getProperty("commands.require_permission", "false"));
      sb.append(nl);

      sb.append("# Range limits\n");
      sb.append("# These define the allowed min/max for sliders and server-side clamping.\n");
      // Nothing else in this class sets the limits keys, so they carry over from the file or take
      // LookHudService defaults: 3 to 20 for both ranges, and 1700 by 930 for the layout editor.
      appendKV(sb, "limits.block_range.min", props.getProperty("limits.block_range.min", String.valueOf(LookHudService.DEFAULT_MIN_BLOCK_RANGE)));
      appendKV(sb, "limits.block_range.max", props.getProperty("limits.block_range.max", String.valueOf(LookHudService.DEFAULT_MAX_BLOCK_RANGE)));
      appendKV(sb, "limits.entity_range.min", props.getProperty("limits.entity_range.min", String.valueOf(LookHudService.DEFAULT_MIN_ENTITY_RANGE)));
      appendKV(sb, "limits.entity_range.max", props.getProperty("limits.entity_range.max", String.valueOf(LookHudService.DEFAULT_MAX_ENTITY_RANGE)));
      appendKV(sb, "limits.layout_editor.x.max", props.getProperty("limits.layout_editor.x.max", String.valueOf(LookHudService.DEFAULT_MAX_LAYOUT_EDITOR_X)));
      appendKV(sb, "limits.layout_editor.y.max", props.getProperty("limits.layout_editor.y.max", String.valueOf(LookHudService.DEFAULT_MAX_LAYOUT_EDITOR_Y)));
      sb.append(nl);

      sb.append("# Defaults - General").append(nl);
      // Only the keys listed in this method reach the file, so a new setting must be added here as
      // well as in loadDefaults, or it is silently dropped on the next write.
      appendKV(sb, "defaults.enabled", props.getProperty("defaults.enabled", "true"));
      appendKV(sb, "defaults.position", props.getProperty("defaults.position", "default"));
      appendKV(sb, "defaults.size", props.getProperty("defaults.size", "medium"));
      appendKV(sb, "defaults.auto_width_enabled", props.getProperty("defaults.auto_width_enabled", "true"));
      appendKV(sb, "defaults.custom_layout_enabled", props.getProperty("defaults.custom_layout_enabled", "false"));
      appendKV(sb, "defaults.custom_layout_mode", props.getProperty("defaults.custom_layout_mode", "lt"));
      appendKV(sb, "defaults.custom_layout_x", props.getProperty("defaults.custom_layout_x", "0"));
      appendKV(sb, "defaults.custom_layout_y", props.getProperty("defaults.custom_layout_y", "0"));
      appendKV(sb, "defaults.block_hud_enabled", props.getProperty("defaults.block_hud_enabled", "true"));
      appendKV(sb, "defaults.entity_hud_enabled", props.getProperty("defaults.entity_hud_enabled", "true"));
      appendKV(sb, "defaults.farming_hud_enabled", props.getProperty("defaults.farming_hud_enabled", "true"));
      sb.append(nl);

      sb.append("# Defaults - Block").append(nl);
      sb.append("# block_range is clamped between limits.block_range.min/max\n");
      // The range is printed as stored, not clamped here. loadDefaults is where the clamped value
      // is put into props.
      appendKV(sb, "defaults.block_range", props.getProperty("defaults.block_range", String.valueOf(5)));
      appendKV(sb, "defaults.show_block_id", props.getProperty("defaults.show_block_id", "true"));
      appendKV(sb, "defaults.show_block_origin", props.getProperty("defaults.show_block_origin", "true"));
      appendKV(sb, "defaults.show_block_category", props.getProperty("defaults.show_block_category", "true"));
      sb.append(nl);

      sb.append("# Defaults - Entity").append(nl);
      sb.append("# entity_range is clamped between limits.entity_range.min/max\n");
      appendKV(sb, "defaults.entity_range", props.getProperty("defaults.entity_range", String.valueOf(8)));
      appendKV(sb, "defaults.show_entity_id", props.getProperty("defaults.show_entity_id", "true"));
      appendKV(sb, "defaults.show_entity_status", props.getProperty("defaults.show_entity_status", "true"));
      appendKV(sb, "defaults.show_entity_health", props.getProperty("defaults.show_entity_health", "false"));
      appendKV(sb, "defaults.entity_health_as_bar", props.getProperty("defaults.entity_health_as_bar", "false"));
      appendKV(sb, "defaults.entity_health_color", props.getProperty("defaults.entity_health_color", "#22c55e"));
      sb.append(nl);

      sb.append("# Defaults - Farming\n");
      appendKV(sb, "defaults.farming.show_crop_name", props.getProperty("defaults.farming.show_crop_name", "true"));
      appendKV(sb, "defaults.farming.show_growth_stage", props.getProperty("defaults.farming.show_growth_stage", "true"));
      appendKV(sb, "defaults.farming.show_growth_percent", props.getProperty("defaults.farming.show_growth_percent", "true"));
      appendKV(sb, "defaults.farming.show_generation", props.getProperty("defaults.farming.show_generation", "true"));
      appendKV(sb, "defaults.farming.show_growth_rate", props.getProperty("defaults.farming.show_growth_rate", "false"));
      appendKV(sb, "defaults.farming.show_soil_status", props.getProperty("defaults.farming.show_soil_status", "true"));
      appendKV(sb, "defaults.farming.show_fertilizer", props.getProperty("defaults.farming.show_fertilizer", "true"));
      sb.append(nl);

      sb.append("# Defaults - Developer mode").append(nl);
      appendKV(sb, "defaults.dev_mode", props.getProperty("defaults.dev_mode", "false"));
      sb.append(nl);

      sb.append("# Defaults - Block style").append(nl);
      appendKV(sb, "defaults.name_color", props.getProperty("defaults.name_color", "#f8fafc"));
      appendKV(sb, "defaults.name_bold", props.getProperty("defaults.name_bold", "true"));
      appendKV(sb, "defaults.name_italic", props.getProperty("defaults.name_italic", "false"));
      appendKV(sb, "defaults.id_color", props.getProperty("defaults.id_color", "#4de3fa"));
      appendKV(sb, "defaults.id_bold", props.getProperty("defaults.id_bold", "true"));
      appendKV(sb, "defaults.id_italic", props.getProperty("defaults.id_italic", "false"));
      appendKV(sb, "defaults.origin_color", props.getProperty("defaults.origin_color", "#94a3b8"));
      appendKV(sb, "defaults.category_color", props.getProperty("defaults.category_color", "#94a3b8"));
      sb.append(nl);

      sb.append("# Defaults - Mod tag").append(nl);
      appendKV(sb, "defaults.mod_tag_enabled", props.getProperty("defaults.mod_tag_enabled", "true"));
      appendKV(sb, "defaults.mod_tag_color", props.getProperty("defaults.mod_tag_color", "#fbbf24"));
      appendKV(sb, "defaults.mod_tag_bold", props.getProperty("defaults.mod_tag_bold", "true"));
      appendKV(sb, "defaults.mod_tag_italic", props.getProperty("defaults.mod_tag_italic", "false"));
      sb.append(nl);

      sb.append("# Defaults - Entity style").append(nl);
      appendKV(sb, "defaults.entity_name_color", props.getProperty("defaults.entity_name_color", "#f8fafc"));
      appendKV(sb, "defaults.entity_name_bold", props.getProperty("defaults.entity_name_bold", "true"));
      appendKV(sb, "defaults.entity_name_italic", props.getProperty("defaults.entity_name_italic", "false"));
      appendKV(sb, "defaults.entity_id_color", props.getProperty("defaults.entity_id_color", "#4de3fa"));
      appendKV(sb, "defaults.entity_id_bold", props.getProperty("defaults.entity_id_bold", "true"));
      appendKV(sb, "defaults.entity_id_italic", props.getProperty("defaults.entity_id_italic", "false"));
      appendKV(sb, "defaults.entity_status_color", props.getProperty("defaults.entity_status_color", "#e8e9eb"));
      sb.append(nl);

      // With no open options, writeString creates the file or truncates an existing one, so any
      // key in the old file that is not printed above is lost.
      Files.writeString(configPath, sb.toString(), StandardCharsets.UTF_8);
    } catch (Throwable t) {
      // Write failures are only logged. The caller is not told, and the file may be left unchanged
      // or only partly written.
      LOGGER.at(Level.WARNING).withCause(t).log("Failed to write Blocchio config");
    }
  }

  /**
   * Appends one key=value line ending in the platform separator, with the value exactly as given.
   */
  private static void appendKV(@Nonnull StringBuilder sb, @Nonnull String key, @Nonnull String value) {
    sb.append(key).append('=').append(value).append(System.lineSeparator());
  }

  /**
   * Returns def for null, non-numeric or out-of-int-range input, and otherwise the parsed value of
   * the trimmed text, so negatives such as "-4" are accepted.
   */
  private static int parseIntOrDefault(@Nullable String raw, int def) {
    if (raw == null) return def;
    try {
      return Integer.parseInt(raw.trim());
    } catch (NumberFormatException ignored) {
      return def;
    }
  }

  /**
   * Only null or all-blank input yields def. Any other text maps to true or false, with true only
   * for true, 1 or yes, ignoring case and surrounding spaces.
   */
  private static boolean parseBoolOrDefault(@Nullable String raw, boolean def) {
    if (raw == null) return def;
    String v = raw.trim();
    if (v.isEmpty()) return def;
    return v.equalsIgnoreCase("true") || v.equalsIgnoreCase("1") || v.equalsIgnoreCase("yes");
  }
}
