/*
 * Keeps one look-at HUD per player. It reads server-wide limits and defaults from a properties
 * config, holds per-player settings in a map that is written to a properties file after every
 * change, and runs one repeating task per enabled player that refreshes the HUD. Each run starts
 * on the shared server executor and then hands its work to the player's world thread. There the
 * HUD is added to the player once, filled by LookHudUpdater with the clamped ranges, and resized
 * when auto width is on. Most public update methods follow the same order: change the stored
 * setting, save, then, if a live HUD exists, copy the value onto it and push the matching UI
 * commands. A live HUD exists only after enable has run, so before that the update methods just
 * change and save settings.
 */
package org.quarilor.plugin.hud;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.logger.HytaleLogger;
import com.hypixel.hytale.server.core.HytaleServer;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.ui.Anchor;
import com.hypixel.hytale.server.core.ui.Value;
import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.nio.file.Path;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.quarilor.plugin.hud.storage.LookHudSettingsStore;

public final class LookHudService {

    /**
     * Snapshot of the range bounds read from the config at construction. Min is never above max,
     * because each max was read with its min as its lower bound.
     */
    public record RangeLimits(int blockMin, int blockMax, int entityMin, int entityMax) {
    }

    /**
     * Largest x and y the layout editor accepts, each read from the config and clamped to
     * 0..99999.
     */
    public record LayoutEditorLimits(int xMax, int yMax) {
    }

    private static final HytaleLogger LOGGER = HytaleLogger.forEnclosingClass();
    /**
     * Width in pixels at scale 1 when auto width adds nothing. computeAutoWidth multiplies it by
     * the HUD scale and never returns less than that scaled value.
     */
    public static int AUTO_WIDTH_BASE_PX = 320;
    /**
     * Width cap at scale 1. The scaled cap is raised to at least the scaled base, so a cap set
     * below the base can never shrink the HUD under its base width.
     */
    public static int AUTO_WIDTH_MAX_PX = 920;
    public static int AUTO_WIDTH_NAME_THRESHOLD_CHARS = 22;
    public static int AUTO_WIDTH_ID_THRESHOLD_CHARS = 27;
    public static int AUTO_WIDTH_NAME_HINT_MAX_CHARS = 80;
    public static int AUTO_WIDTH_PAINTING_FALLBACK_NAME_CHARS = 60;
    /**
     * Pixels added for each character of the HUD's auto-width hint, before scaling. A 30-character
     * hint adds 120 px at scale 1.
     */
    public static int AUTO_WIDTH_PX_PER_EXTRA_CHAR = 4;
    /**
     * Fallback padding, used only when the padding chosen by icon visibility is zero or negative.
     */
    public static int AUTO_WIDTH_PADDING_PX = 30;
    /**
     * Padding added to the extra width when the item icon is shown; the no-icon value below
     * applies otherwise.
     */
    public static int AUTO_WIDTH_PADDING_WITH_ICON_PX = 30;
    public static int AUTO_WIDTH_PADDING_NO_ICON_PX = 20;
    /**
     * Given to every LookHud this service creates, and used by disable to remove that HUD from the
     * player's HUD manager, so both uses must match.
     */
    private static final String HUD_IDENTIFIER = "Blocchio";
    private static final String CONFIG_FILE = "config.properties";

    public static final double DEFAULT_BLOCK_RANGE = 5.0D;

    public static final double DEFAULT_ENTITY_RANGE = 8.0D;

    static final int DEFAULT_MIN_BLOCK_RANGE = 3;

    static final int DEFAULT_MAX_BLOCK_RANGE = 20;

    static final int DEFAULT_MIN_ENTITY_RANGE = 3;

    static final int DEFAULT_MAX_ENTITY_RANGE = 20;

    static final int DEFAULT_MAX_LAYOUT_EDITOR_X = 1700;

    static final int DEFAULT_MAX_LAYOUT_EDITOR_Y = 930;
    /**
     * Delay between the end of one scheduled run and the start of the next. Each run only queues
     * work on the world thread, so HUD refreshes follow roughly this cadence.
     */
    private static final long UPDATE_PERIOD_MS = 200L;
    private static final String SETTINGS_FILE = "player-settings.properties";

    /**
     * Repeating refresh task per player UUID. enable and disable remove and cancel any existing
     * entry before doing anything else, so this map never holds two tasks for one player.
     */
    private final ConcurrentHashMap<UUID, ScheduledFuture<?>> tasks = new ConcurrentHashMap<>();
    /**
     * Live HUD per player, present only while the player's HUD is enabled. Update methods look
     * here, and when no entry exists they stop right after saving settings.
     */
    private final ConcurrentHashMap<UUID, LookHud> huds = new ConcurrentHashMap<>();
    private final Path dataDirectory;
    private final Path settingsPath;
    private final Path configPath;
    private final LookHudSettingsStore settingsStore;
    private final LookHudConfigStore configStore;
    /**
     * Guards the settings store, so a load and a save, or two saves from different threads, do not
     * interleave on the file.
     */
    private final Object settingsLock = new Object();

    /**
     * Per-player settings, created from the defaults on first access. The tick reads entries on
     * the world thread while commands change them from other threads, hence the concurrent map.
     */
    private final ConcurrentHashMap<UUID, PlayerHudSettings> settings = new ConcurrentHashMap<>();

    /**
     * Defaults built from the config at startup. New players and resetToDefaults copy their values
     * from here.
     */
    private final DefaultHudSettings defaults;
    private final int minBlockRange;
    private final int maxBlockRange;
    private final int minEntityRange;
    private final int maxEntityRange;
    private final int maxLayoutEditorX;
    private final int maxLayoutEditorY;

    public LookHudService(@Nonnull Path dataDirectory) {
        this.dataDirectory = dataDirectory;
        this.settingsPath = dataDirectory.resolve(SETTINGS_FILE);
        this.configPath = dataDirectory.resolve(CONFIG_FILE);
        this.settingsStore = new LookHudSettingsStore(this.dataDirectory, this.settingsPath);
        this.configStore = new LookHudConfigStore(this.dataDirectory, this.configPath);

        // Each readBound below writes its clamped value back into these properties, so
        // writeOrdered later saves the normalized values.
        Properties cfg = this.configStore.loadOrCreate();
        this.minBlockRange   = readBound(cfg, "limits.block_range.min",            DEFAULT_MIN_BLOCK_RANGE,  1, 999);
        // The max is read after its min and uses it as its floor. With min 10 and max 5 in the
        // file, max becomes 10, so the clamp methods never see max below min. The entity pair
        // below follows the same rule.
        this.maxBlockRange   = readBound(cfg, "limits.block_range.max",            DEFAULT_MAX_BLOCK_RANGE,  this.minBlockRange, 999);
        this.minEntityRange  = readBound(cfg, "limits.entity_range.min",           DEFAULT_MIN_ENTITY_RANGE, 1, 999);
        this.maxEntityRange  = readBound(cfg, "limits.entity_range.max",           DEFAULT_MAX_ENTITY_RANGE, this.minEntityRange, 999);
        this.maxLayoutEditorX = readBound(cfg, "limits.layout_editor.x.max",        DEFAULT_MAX_LAYOUT_EDITOR_X, 0, 99999);
        this.maxLayoutEditorY = readBound(cfg, "limits.layout_editor.y.max",        DEFAULT_MAX_LAYOUT_EDITOR_Y, 0, 99999);

        // The defaults are clamped with the limits just read, so those fields must be set before
        // this call. The clamp method references read them when they are invoked.
        this.defaults = this.configStore.loadDefaults(
            cfg,
            LookHudService::normalizePosition,
            LookHudService::normalizeSize,
            this::clampBlockRange,
            this::clampEntityRange
        );
        // Writes the config back with every bound clamped, so a missing or invalid key appears in
        // the file with the value actually in use.
        this.configStore.writeOrdered(cfg);

        LOGGER.atInfo().log("Blocchio config path: " + this.configPath);
        LOGGER.atInfo().log("Blocchio player settings path: " + this.settingsPath);

        // Runs last because loading creates entries through getOrCreateSettings, which builds them
        // from defaults, and clamps ranges with the limits.
        loadSettings();
    }

    /**
     * Returns a new record on each call. The bounds themselves stay fixed for the life of the
     * service.
     */
    @Nonnull
    public RangeLimits getRangeLimits() {
        return new RangeLimits(this.minBlockRange, this.maxBlockRange, this.minEntityRange, this.maxEntityRange);
    }

    @Nonnull
    public LayoutEditorLimits getLayoutEditorLimits() {
        return new LayoutEditorLimits(this.maxLayoutEditorX, this.maxLayoutEditorY);
    }

    /**
     * Parses the key, clamps it into [minAllowed, maxAllowed] and stores the clamped text back
     * into props. A missing or non-numeric value takes def first and is then clamped too. For
     * example, "abc" for the block max gives 20 when the min is at most 20, and gives the min when
     * the min is higher.
     */
    private static int readBound(@Nonnull Properties props, @Nonnull String key, int def, int minAllowed, int maxAllowed) {
        int v = parseIntOrDefault(props.getProperty(key), def);
        if (v < minAllowed) v = minAllowed;
        if (v > maxAllowed) v = maxAllowed;
        props.setProperty(key, String.valueOf(v));
        return v;
    }

    /**
     * Clamps to the configured block bounds. With the default bounds 3..20, an input of 50 gives
     * 20 and 0 gives 3.
     */
    private int clampBlockRange(int range) {
        if (range < this.minBlockRange) return this.minBlockRange;
        if (range > this.maxBlockRange) return this.maxBlockRange;
        return range;
    }

    /**
     * Entity counterpart of clampBlockRange, using the entity bounds read from the config.
     */
    private int clampEntityRange(int range) {
        if (range < this.minEntityRange) return this.minEntityRange;
        if (range > this.maxEntityRange) return this.maxEntityRange;
        return range;
    }

    /**
     * Surrounding spaces are trimmed before parsing. Any text that still fails to parse yields def
     * instead of throwing.
     */
    private static int parseIntOrDefault(@Nullable String raw, int def) {
        if (raw == null) return def;
        try { return Integer.parseInt(raw.trim()); } catch (NumberFormatException ignored) { return def; }
    }

    private static boolean parseBoolOrDefault(@Nullable String raw, boolean def) {
        if (raw == null) return def;
        String v = raw.trim();
        if (v.isEmpty()) return def;
        return v.equalsIgnoreCase("true") || v.equalsIgnoreCase("1") || v.equalsIgnoreCase("yes");
    }

    /**
     * Read-only copy of one player's settings. Position and size are normalized, ranges are
     * clamped and null colors are replaced by fixed fallbacks, so callers never hold the live,
     * mutable settings object.
     */
    public record StyleSnapshot(
        @Nonnull String position,
        @Nonnull String size,
        boolean autoWidthEnabled,
        boolean customLayoutEnabled,
        @Nonnull String customLayoutMode,
        int customLayoutX,
        int customLayoutY,
        int blockRange,
        int entityRange,
        boolean blockHudEnabled,
        boolean entityHudEnabled,
        boolean farmingHudEnabled,
        boolean showBlockId,
        boolean showEntityId,
        boolean showBlockOrigin,
        boolean showBlockCategory,
        boolean showEntityStatus,
        boolean showEntityHealth,
        boolean entityHealthAsBar,
        @Nonnull String entityHealthColor,
        boolean showCropName,
        boolean showGrowthStage,
        boolean showGrowthPercent,
        boolean showGeneration,
        boolean showGrowthRate,
        boolean showSoilStatus,
        boolean showFertilizer,
        boolean devMode,
        @Nonnull String nameColor,
        @Nonnull String idColor,
        @Nonnull String originColor,
        @Nonnull String categoryColor,
        boolean modTagEnabled,
        @Nonnull String modTagColor,
        boolean modTagBold,
        boolean modTagItalic,
        @Nonnull String entityNameColor,
        @Nonnull String entityIdColor,
        @Nonnull String entityStatusColor,
        boolean entityNameBold,
        boolean entityNameItalic,
        boolean entityIdBold,
        boolean entityIdItalic,
        boolean nameBold,
        boolean nameItalic,
        boolean idBold,
        boolean idItalic
    ) {
    }

    /**
     * Builds the root anchor from settings and scale. A scale of zero or below counts as 1. Width
     * and height scale from 320x150 with a floor of 1, so at scale 1.25 the box is 400x188. A
     * custom layout places the box at its saved x and y from the left and top. Otherwise the
     * position preset picks the edges with 10 px margins. The two centered presets set only a top
     * or bottom offset, and "default" sits at left 8, top 185.
     */
    @Nonnull
    private static Anchor computeAnchor(@Nonnull PlayerHudSettings settings, float scale) {
        if (scale <= 0f) {
            scale = 1f;
        }

        Anchor anchor = new Anchor();
        int width = Math.max(1, Math.round(320.0f * scale));
        int height = Math.max(1, Math.round(150.0f * scale));
        anchor.setHeight(Value.of(height));

        // Custom layout takes priority over the preset position. The width here still comes from
        // the scale, and auto width may replace it later.
        if (settings.customLayoutEnabled) {
            anchor.setWidth(Value.of(width));
            anchor.setLeft(Value.of(settings.customLayoutX));
            anchor.setTop(Value.of(settings.customLayoutY));
            return anchor;
        }

        // Null or unknown positions normalize to "default", so the switch's default branch covers
        // both "default" and any bad input.
        String normalizedPos = normalizePosition(settings.position);
        switch (normalizedPos) {
            case "top_left" -> {
                anchor.setWidth(Value.of(width));
                anchor.setLeft(Value.of(10));
                anchor.setTop(Value.of(10));
            }
            case "top_right" -> {
                anchor.setWidth(Value.of(width));
                anchor.setRight(Value.of(10));
                anchor.setTop(Value.of(10));
            }
            case "bottom_left" -> {
                anchor.setWidth(Value.of(width));
                anchor.setLeft(Value.of(10));
                anchor.setBottom(Value.of(10));
            }
            case "top_center" -> {
                anchor.setWidth(Value.of(width));
                anchor.setTop(Value.of(60));
            }
            case "bottom_center" -> {
                anchor.setWidth(Value.of(width));
                anchor.setBottom(Value.of(140));
            }
            default -> {
                anchor.setWidth(Value.of(width));
                anchor.setLeft(Value.of(8));
                anchor.setTop(Value.of(185));
            }
        }
        return anchor;
    }

    /**
     * The anchor is always stored on the HUD. A UI command is sent only once the HUD has been
     * added to the player; until then, only the stored anchor changes.
     */
    private void applyAnchorToHud(@Nonnull PlayerRef playerRef, @Nonnull LookHud hud, @Nonnull Anchor anchor) {
        hud.setRootAnchor(anchor);
        if (!hud.isAttached()) return;
        var builder = new UICommandBuilder();
        builder.setObject("#ProbeHudAnchor.Anchor", anchor);
        hud.update(false, builder);
    }

    private static int clampBlockRangeLegacy(int range) {
        if (range < DEFAULT_MIN_BLOCK_RANGE) return DEFAULT_MIN_BLOCK_RANGE;
        if (range > DEFAULT_MAX_BLOCK_RANGE) return DEFAULT_MAX_BLOCK_RANGE;
        return range;
    }

    private static int clampEntityRangeLegacy(int range) {
        if (range < DEFAULT_MIN_ENTITY_RANGE) return DEFAULT_MIN_ENTITY_RANGE;
        if (range > DEFAULT_MAX_ENTITY_RANGE) return DEFAULT_MAX_ENTITY_RANGE;
        return range;
    }

    /**
     * computeIfAbsent makes create-or-get atomic, so concurrent callers for one UUID share a
     * single object. Any lookup, even a read such as isEnabled, adds an entry to the map that the
     * next saveSettings hands to the store.
     */
    @Nonnull
    private PlayerHudSettings getOrCreateSettings(@Nonnull UUID uuid) {
        return this.settings.computeIfAbsent(uuid, k -> new PlayerHudSettings(this.defaults.enabled, this.defaults));
    }

    /**
     * Trims and lowercases, then keeps only the six known names. " Top_Right " becomes
     * "top_right", and null or any other text becomes "default".
     */
    @Nonnull
    private static String normalizePosition(@Nullable String position) {
        if (position == null) return "default";
        String p = position.trim().toLowerCase();
        return switch (p) {
            case "default",
                 "top_left",
                 "top_center",
                 "top_right",
                 "bottom_left",
                 "bottom_center" -> p;
            default -> "default";
        };
    }

    /**
     * Maps "small" and "large" to their presets, ignoring case and surrounding spaces. Null and
     * every other string give MEDIUM.
     */
    @Nonnull
    private static SizePreset normalizeSize(@Nullable String size) {
        if (size == null) return SizePreset.MEDIUM;
        String s = size.trim().toLowerCase();
        return switch (s) {
            case "small" -> SizePreset.SMALL;
            case "large" -> SizePreset.LARGE;
            default -> SizePreset.MEDIUM;
        };
    }

    /**
     * Auto width is the base, plus the scaled hint characters, plus scaled padding, capped at the
     * scaled maximum. At scale 1 with a 30-character hint and the icon shown: 320 + 120 + 30 =
     * 470. At scale 0.8 the same hint gives 256 + 96 + 24 = 376, under the 736 cap. A
     * 200-character hint at scale 1 gives 1150 and is capped to 920. A zero hint returns the base
     * alone, with no padding.
     */
    private static int computeAutoWidth(@Nonnull LookHud hud, float scale) {
        if (scale <= 0f) {
            scale = 1f;
        }

        int baseWidth = Math.max(1, Math.round(AUTO_WIDTH_BASE_PX * scale));
        // Negative hint lengths count as zero.
        int extraChars = Math.max(0, hud.getAutoWidthHintLen());

                if (extraChars == 0) {
                        return baseWidth;
                }

                int extra = Math.round((extraChars * AUTO_WIDTH_PX_PER_EXTRA_CHAR) * scale);
                int pad = hud.isItemIconVisible() ? AUTO_WIDTH_PADDING_WITH_ICON_PX : AUTO_WIDTH_PADDING_NO_ICON_PX;
                // The padding statics are public and not final, so both icon-based values can be
                // zero or below at runtime; the general padding is used then.
                if (pad <= 0) {
                    pad = AUTO_WIDTH_PADDING_PX;
                }

                extra += Math.round(pad * scale);
        int maxWidth = Math.max(baseWidth, Math.round(AUTO_WIDTH_MAX_PX * scale));
        int width = baseWidth + extra;
        // Keeps the result at or above the base width if the extra came out negative, which only
        // negative per-character or padding values can cause.
        if (width < baseWidth) {
            width = baseWidth;
        }

        if (width > maxWidth) {
            width = maxWidth;
        }

        return width;
    }

    /**
     * Called on every tick, so it resends the anchor only when the width differs from the last one
     * applied. A stored width of 0 means the preset width from computeAnchor is in effect. Turning
     * auto width off, or having an empty hint, returns to that width once, and later ticks then do
     * nothing. Otherwise the preset anchor is rebuilt and only its width is replaced, which keeps
     * the position edges.
     */
    private void applyAutoWidthIfNeeded(
        @Nonnull PlayerRef playerRef,
        @Nonnull LookHud hud,
        @Nonnull PlayerHudSettings settings
    ) {
        if (!settings.autoWidthEnabled) {
            if (hud.getLastAutoWidthAppliedWidth() != 0) {
                hud.setLastAutoWidthAppliedWidth(0);
                Anchor anchor = computeAnchor(settings, hud.getScale());
                applyAnchorToHud(playerRef, hud, anchor);
            }
            return;
        }

        int hint = Math.max(0, hud.getAutoWidthHintLen());
        if (hint == 0) {
            if (hud.getLastAutoWidthAppliedWidth() != 0) {
                hud.setLastAutoWidthAppliedWidth(0);
                Anchor anchor = computeAnchor(settings, hud.getScale());
                applyAnchorToHud(playerRef, hud, anchor);
            }
            return;
        }

        int desiredWidth = computeAutoWidth(hud, hud.getScale());
        // When the width matches the last one applied, nothing is sent; this keeps the 200 ms tick
        // from resending an unchanged anchor.
        if (desiredWidth == hud.getLastAutoWidthAppliedWidth()) {
            return;
        }

        hud.setLastAutoWidthAppliedWidth(desiredWidth);
        Anchor anchor = computeAnchor(settings, hud.getScale());
        anchor.setWidth(Value.of(desiredWidth));
        applyAnchorToHud(playerRef, hud, anchor);
    }

    /**
     * Reads the saved per-player settings at startup. An empty file leaves the map empty.
     * Otherwise the store fills entries through getOrCreateSettings and normalizes positions,
     * sizes and ranges with the same functions used for the defaults. Any failure, runtime errors
     * included, is logged, and players then start from defaults.
     */
    private void loadSettings() {
        synchronized (this.settingsLock) {
            try {
                Properties props = this.settingsStore.load();
                if (props.isEmpty()) return;
                this.settingsStore.loadInto(
                    props,
                    this::getOrCreateSettings,
                    LookHudService::normalizePosition,
                    LookHudService::normalizeSize,
                    this::clampBlockRange,
                    this::clampEntityRange
                );
            } catch (Throwable t) {
                LOGGER.at(Level.WARNING).withCause(t).log("Failed to load Blocchio player settings");
            }
        }
    }

    /**
     * Serializes the whole settings map and writes it out. Every setter calls this, so each change
     * rewrites the file, with ranges clamped again on the way out. Failures are logged and never
     * thrown, so a disk error leaves the change in memory but unsaved.
     */
    private void saveSettings() {
        synchronized (this.settingsLock) {
            try {
                Properties props = this.settingsStore.saveFrom(
                    this.settings,
                    LookHudService::normalizePosition,
                    this::clampBlockRange,
                    this::clampEntityRange
                );
                this.settingsStore.save(props);
            } catch (Throwable t) {
                LOGGER.at(Level.WARNING).withCause(t).log("Failed to save Blocchio player settings");
            }
        }
    }

    /**
     * Starts or restarts the HUD for a player. Any previous task is cancelled and the previous HUD
     * dropped from the map first, so calling this twice still leaves one loop. If the stored
     * settings say disabled, it stops there. Otherwise a fresh HUD gets the scale, the position
     * anchor and every style and visibility setting before the task starts, so the first tick
     * already draws with them.
     */
    public void enable(@Nonnull PlayerRef playerRef) {
        UUID uuid = playerRef.getUuid();
        ScheduledFuture<?> oldTask = this.tasks.remove(uuid);
        if (oldTask != null) {
            // cancel(false) lets a run already in progress finish and only prevents later runs.
            oldTask.cancel(false);
        }
        this.huds.remove(uuid);

        PlayerHudSettings s = getOrCreateSettings(uuid);
        // A disabled player is left with no HUD and no task, since the removals above have already
        // run.
        if (!s.enabled) return;

        LookHud hud = new LookHud(playerRef, HUD_IDENTIFIER);
        this.huds.put(uuid, hud);

        // The scale must be set before computeAnchor, which reads it through hud.getScale().
        hud.setScale(s.size != null ? s.size.scale : SizePreset.MEDIUM.scale);
        hud.setPositionName(normalizePosition(s.position));
        Anchor initAnchor = computeAnchor(s, hud.getScale());
        applyAnchorToHud(playerRef, hud, initAnchor);
        hud.setNameColor(s.nameColor);
        hud.setIdColor(s.idColor);
        hud.setOriginColor(s.originColor);
        hud.setNameBold(s.nameBold);
        hud.setNameItalic(s.nameItalic);
        hud.setIdBold(s.idBold);
        hud.setIdItalic(s.idItalic);
        hud.setBlockHudEnabled(s.blockHudEnabled);
        hud.setEntityHudEnabled(s.entityHudEnabled);
        hud.setFarmingHudEnabled(s.farmingHudEnabled);
        hud.setShowBlockId(s.showBlockId);
        hud.setShowEntityId(s.showEntityId);
        hud.setShowEntityHealth(s.showEntityHealth);
        hud.setEntityHealthAsBar(s.entityHealthAsBar);
        // When no health color is stored, the same green fallback used by getStyleSnapshot and
        // resetToDefaults is applied.
        hud.setEntityHealthColor(s.entityHealthColor != null ? s.entityHealthColor : "#22c55e");
        hud.setShowCropName(s.showCropName);
        hud.setShowGrowthStage(s.showGrowthStage);
        hud.setShowGrowthPercent(s.showGrowthPercent);
        hud.setShowGeneration(s.showGeneration);
        hud.setShowGrowthRate(s.showGrowthRate);
        hud.setShowSoilStatus(s.showSoilStatus);
        hud.setShowFertilizer(s.showFertilizer);
        hud.setShowBlockOrigin(s.showBlockOrigin);
        hud.setShowBlockCategory(s.showBlockCategory);
        hud.setShowEntityStatus(s.showEntityStatus);
        hud.setDevMode(s.devMode);
        hud.setCategoryColor(s.categoryColor);
        hud.setShowModTag(s.modTagEnabled);
        hud.setModTagColor(s.modTagColor);
        hud.setModTagBold(s.modTagBold);
        hud.setModTagItalic(s.modTagItalic);
        hud.setEntityNameColor(s.entityNameColor);
        hud.setEntityIdColor(s.entityIdColor);
        hud.setEntityStatusColor(s.entityStatusColor);
        hud.setEntityNameBold(s.entityNameBold);
        hud.setEntityNameItalic(s.entityNameItalic);
        hud.setEntityIdBold(s.entityIdBold);
        hud.setEntityIdItalic(s.entityIdItalic);

        // The first run comes after 3 ms, then runs repeat with a fixed 200 ms delay. This outer
        // part runs on the scheduler thread and only looks up the player's world. All HUD work is
        // queued onto the world thread through world.execute.
        ScheduledFuture<?> task = HytaleServer.SCHEDULED_EXECUTOR.scheduleWithFixedDelay(() -> {
            Ref<EntityStore> ref = playerRef.getReference();
            // If there is no entity reference yet, or it is no longer valid, this tick is skipped.
            // The task keeps running until disable or enable cancels it.
            if (ref == null || !ref.isValid()) {
                return;
            }

            Store<EntityStore> store = ref.getStore();
            World world = store.getExternalData().getWorld();
            world.execute(() -> {
                // Checked again because the entity can become invalid between queuing and running.
                if (!ref.isValid()) return;

                // The HUD is added to the player lazily, on the first tick that finds a Player
                // component. The attached flag keeps it from being added twice.
                if (!hud.isAttached()) {
                    Player player = store.getComponent(ref, Player.getComponentType());
                    if (player == null) return;
                    player.getHudManager().addCustomHud(playerRef, hud);
                    hud.setAttached(true);
                }

                // Settings are read fresh on each tick, so range changes from updateBlockRange and
                // updateEntityRange take effect without restarting the task.
                PlayerHudSettings ps = getOrCreateSettings(uuid);
                int blockRange = clampBlockRange(ps.blockRange);
                int entityRange = clampEntityRange(ps.entityRange);
                LookHudUpdater.update(ref, hud, blockRange, entityRange);

                // Runs after the updater, so the width uses the hint length the HUD holds once
                // this tick's content update is done.
                applyAutoWidthIfNeeded(playerRef, hud, ps);
            });
        }, 3L, UPDATE_PERIOD_MS, TimeUnit.MILLISECONDS);

        // Stored after scheduling; disable and a later enable find and cancel it by UUID.
        this.tasks.put(uuid, task);
    }

    /**
     * Stops the task and drops the HUD from the map right away, then removes the HUD from the
     * player on the world thread by HUD_IDENTIFIER. With no valid entity the removal is skipped.
     * Saved settings are not changed here.
     */
    public void disable(@Nonnull PlayerRef playerRef) {
        UUID uuid = playerRef.getUuid();
        ScheduledFuture<?> task = this.tasks.remove(uuid);
        if (task != null) {
            task.cancel(false);
        }
        this.huds.remove(uuid);

        Ref<EntityStore> ref = playerRef.getReference();
        if (ref == null || !ref.isValid()) return;

        Store<EntityStore> store = ref.getStore();
        World world = store.getExternalData().getWorld();
        world.execute(() -> {
            if (!ref.isValid()) return;
            Player player = store.getComponent(ref, Player.getComponentType());
            if (player == null) return;
            player.getHudManager().removeCustomHud(playerRef, HUD_IDENTIFIER);
        });
    }

    /**
     * Selects a preset position and turns off the custom layout, because computeAnchor uses the
     * custom x and y whenever that layout is on. The change is saved first, then the live HUD, if
     * any, moves at once.
     */
    public void updatePosition(@Nonnull PlayerRef playerRef, @Nonnull String positionName) {
        String normalizedPos = normalizePosition(positionName);
        PlayerHudSettings playerSettings = getOrCreateSettings(playerRef.getUuid());
        playerSettings.position = normalizedPos;
        playerSettings.customLayoutEnabled = false;
        saveSettings();

        LookHud hud = this.huds.get(playerRef.getUuid());
        if (hud == null) return;

        hud.setPositionName(normalizedPos);
        // The anchor below has the preset width, so the next tick must apply the auto width again.
        hud.setLastAutoWidthAppliedWidth(0);
        Anchor anchor = computeAnchor(playerSettings, hud.getScale());
        applyAnchorToHud(playerRef, hud, anchor);
    }

    /**
     * Switches between the saved custom x and y and the preset position without changing either.
     * The width cache is reset so the next tick applies auto width to the new anchor.
     */
    public void setCustomLayoutEnabled(@Nonnull PlayerRef playerRef, boolean enabled) {
        PlayerHudSettings s = getOrCreateSettings(playerRef.getUuid());
        s.customLayoutEnabled = enabled;
        saveSettings();

        LookHud hud = this.huds.get(playerRef.getUuid());
        if (hud == null) return;
        hud.setLastAutoWidthAppliedWidth(0);
        Anchor anchor = computeAnchor(s, hud.getScale());
        applyAnchorToHud(playerRef, hud, anchor);
    }

    /**
     * Uses mode "lt".
     */
    public void applyCustomLayout(@Nonnull PlayerRef playerRef, int x, int y) {
        applyCustomLayout(playerRef, "lt", x, y);
    }

    /**
     * Saves a custom position and switches to it. A null or blank mode is stored as "lt", and any
     * other mode is trimmed and lowercased. computeAnchor places the box with x and y as its left
     * and top offsets.
     */
    public void applyCustomLayout(@Nonnull PlayerRef playerRef, @Nonnull String mode, int x, int y) {
        PlayerHudSettings s = getOrCreateSettings(playerRef.getUuid());
        s.customLayoutEnabled = true;
        s.customLayoutMode = (mode == null || mode.isBlank()) ? "lt" : mode.trim().toLowerCase();
        s.customLayoutX = x;
        s.customLayoutY = y;
        saveSettings();

        LookHud hud = this.huds.get(playerRef.getUuid());
        if (hud == null) return;
        hud.setLastAutoWidthAppliedWidth(0);
        Anchor anchor = computeAnchor(s, hud.getScale());
        applyAnchorToHud(playerRef, hud, anchor);
    }

    public void previewCustomLayout(@Nonnull PlayerRef playerRef, int x, int y) {
        previewCustomLayout(playerRef, "lt", x, y);
    }

    /**
     * Moves the live HUD to x and y without saving anything. A temporary settings object with the
     * custom layout on feeds computeAnchor, while the player's stored settings stay unchanged.
     * Nothing happens when no HUD is live. The next call that rebuilds the anchor from stored
     * settings replaces the preview.
     */
    public void previewCustomLayout(@Nonnull PlayerRef playerRef, @Nonnull String mode, int x, int y) {
        LookHud hud = this.huds.get(playerRef.getUuid());
        if (hud == null) return;

        PlayerHudSettings s = getOrCreateSettings(playerRef.getUuid());
        // computeAnchor reads only the position and the layout fields from this copy, and all of
        // them are set here.
        PlayerHudSettings tmp = new PlayerHudSettings(s.enabled, s.position, s.size != null ? s.size : SizePreset.MEDIUM);
        tmp.customLayoutEnabled = true;
        tmp.customLayoutMode = (mode == null || mode.isBlank()) ? "lt" : mode.trim().toLowerCase();
        tmp.customLayoutX = x;
        tmp.customLayoutY = y;

        Anchor anchor = computeAnchor(tmp, hud.getScale());
        applyAnchorToHud(playerRef, hud, anchor);
    }

    public void resetCustomLayout(@Nonnull PlayerRef playerRef) {
        PlayerHudSettings s = getOrCreateSettings(playerRef.getUuid());
        s.customLayoutEnabled = false;
        s.customLayoutMode = "lt";
        s.customLayoutX = 0;
        s.customLayoutY = 0;
        saveSettings();

        LookHud hud = this.huds.get(playerRef.getUuid());
        if (hud == null) return;
        hud.setLastAutoWidthAppliedWidth(0);
        Anchor anchor = computeAnchor(s, hud.getScale());
        applyAnchorToHud(playerRef, hud, anchor);
    }

    /**
     * Returns the anchor the player's settings would produce, scaled by the saved size preset
     * instead of a live HUD's scale, so it works while the HUD is disabled.
     */
    @Nonnull
    public Anchor getLayoutAnchor(@Nonnull PlayerRef playerRef) {
        PlayerHudSettings s = getOrCreateSettings(playerRef.getUuid());
        float scale = s.size != null ? s.size.scale : SizePreset.MEDIUM.scale;
        return computeAnchor(s, scale);
    }

    /**
     * Only presets are saved, so the scale is taken to the preset with the nearest scale.
     */
    public void updateScale(@Nonnull PlayerRef playerRef, float scale) {
        // The search starts at MEDIUM, and a preset replaces the current choice only when it is
        // strictly closer. A tie with MEDIUM therefore keeps MEDIUM, and among other equally close
        // presets the first in declaration order wins.
        SizePreset nearest = SizePreset.MEDIUM;
        for (SizePreset p : SizePreset.values()) {
            if (Math.abs(p.scale - scale) < Math.abs(nearest.scale - scale)) nearest = p;
        }
        updateSizePreset(playerRef, nearest);
    }

    /**
     * Reading a snapshot also creates the player's settings entry if none existed.
     */
    @Nonnull
    public StyleSnapshot getStyleSnapshot(@Nonnull PlayerRef playerRef) {
        PlayerHudSettings s = getOrCreateSettings(playerRef.getUuid());
        return new StyleSnapshot(
            normalizePosition(s.position),
            s.size != null ? s.size.name().toLowerCase() : SizePreset.MEDIUM.name().toLowerCase(),
            s.autoWidthEnabled,
            s.customLayoutEnabled,
            s.customLayoutMode != null ? s.customLayoutMode : "lt",
            s.customLayoutX,
            s.customLayoutY,
            clampBlockRange(s.blockRange),
            clampEntityRange(s.entityRange),
            s.blockHudEnabled,
            s.entityHudEnabled,
            s.farmingHudEnabled,
            s.showBlockId,
            s.showEntityId,
            s.showBlockOrigin,
            s.showBlockCategory,
            s.showEntityStatus,
            s.showEntityHealth,
            s.entityHealthAsBar,
            s.entityHealthColor != null ? s.entityHealthColor : "#22c55e",
            s.showCropName,
            s.showGrowthStage,
            s.showGrowthPercent,
            s.showGeneration,
            s.showGrowthRate,
            s.showSoilStatus,
            s.showFertilizer,
            s.devMode,
            s.nameColor != null ? s.nameColor : "#f8fafc",
            s.idColor != null ? s.idColor : "#4de3fa",
            s.originColor != null ? s.originColor : "#94a3b8",
            s.categoryColor != null ? s.categoryColor : "#94a3b8",
            s.modTagEnabled,
            s.modTagColor != null ? s.modTagColor : "#fbbf24",
            s.modTagBold,
            s.modTagItalic,
            s.entityNameColor != null ? s.entityNameColor : "#f8fafc",
            s.entityIdColor != null ? s.entityIdColor : "#4de3fa",
            s.entityStatusColor != null ? s.entityStatusColor : "#e8e9eb",
            s.entityNameBold,
            s.entityNameItalic,
            s.entityIdBold,
            s.entityIdItalic,
            s.nameBold,
            s.nameItalic,
            s.idBold,
            s.idItalic
        );
    }

    /**
     * The farming section is visible only when both this setting and the HUD's own farming-visible
     * flag are true. Turning the setting on while that flag is false keeps the section hidden.
     */
    public void updateFarmingHudEnabled(@Nonnull PlayerRef playerRef, boolean enabled) {
        PlayerHudSettings s = getOrCreateSettings(playerRef.getUuid());
        s.farmingHudEnabled = enabled;
        saveSettings();

        LookHud hud = this.huds.get(playerRef.getUuid());
        if (hud == null) return;

        hud.setFarmingHudEnabled(enabled);

        var builder = new UICommandBuilder();
        builder.set("#BlocchioLookFarmingHud.Visible", enabled && hud.isFarmingVisible());
        hud.update(false, builder);
    }

    /**
     * With health shown, exactly one of the label and the bar is visible, chosen by the HUD's bar
     * flag. With health hidden, both are hidden.
     */
    public void updateShowEntityHealth(@Nonnull PlayerRef playerRef, boolean show) {
        PlayerHudSettings s = getOrCreateSettings(playerRef.getUuid());
        s.showEntityHealth = show;
        saveSettings();

        LookHud hud = this.huds.get(playerRef.getUuid());
        if (hud == null) return;

        hud.setShowEntityHealth(show);

        var builder = new UICommandBuilder();
        builder.set("#BlocchioEntityHealthLabel.Visible", show && !hud.isEntityHealthAsBar());
        builder.set("#BlocchioEntityHealthBarBack.Visible", show && hud.isEntityHealthAsBar());
        hud.update(false, builder);
    }

    /**
     * The same rule from the other side: with health shown, true shows the bar and hides the
     * label. With health hidden, both stay hidden whatever this flag is.
     */
    public void updateEntityHealthAsBar(@Nonnull PlayerRef playerRef, boolean asBar) {
        PlayerHudSettings s = getOrCreateSettings(playerRef.getUuid());
        s.entityHealthAsBar = asBar;
        saveSettings();

        LookHud hud = this.huds.get(playerRef.getUuid());
        if (hud == null) return;

        hud.setEntityHealthAsBar(asBar);

        var builder = new UICommandBuilder();
        builder.set("#BlocchioEntityHealthLabel.Visible", hud.isShowEntityHealth() && !asBar);
        builder.set("#BlocchioEntityHealthBarBack.Visible", hud.isShowEntityHealth() && asBar);
        hud.update(false, builder);
    }

    /**
     * One color drives both the label text and the bar fill, so the two displays always match.
     */
    public void updateEntityHealthColor(@Nonnull PlayerRef playerRef, @Nonnull String color) {
        PlayerHudSettings s = getOrCreateSettings(playerRef.getUuid());
        s.entityHealthColor = color;
        saveSettings();

        LookHud hud = this.huds.get(playerRef.getUuid());
        if (hud == null) return;

        hud.setEntityHealthColor(color);

        var builder = new UICommandBuilder();
        builder.set("#BlocchioEntityHealthLabel.Style.TextColor", color);
        builder.set("#BlocchioEntityHealthBarFill.Background.Color", color);
        hud.update(false, builder);
    }

    /**
     * Only stored, because the tick clamps and reads this value on each run, so no UI command is
     * needed. Out-of-bounds input is clamped first; with the default bounds, 50 becomes 20.
     */
    public void updateEntityRange(@Nonnull PlayerRef playerRef, int entityRange) {
        PlayerHudSettings s = getOrCreateSettings(playerRef.getUuid());
        s.entityRange = clampEntityRange(entityRange);
        saveSettings();
    }

    /**
     * Hiding also replaces the label's text with an empty message instead of only hiding it. These
     * visibility commands are sent from the calling thread without checking attachment, unlike the
     * style methods further down.
     */
    public void updateShowBlockOrigin(@Nonnull PlayerRef playerRef, boolean show) {
        PlayerHudSettings s = getOrCreateSettings(playerRef.getUuid());
        s.showBlockOrigin = show;
        saveSettings();

        LookHud hud = this.huds.get(playerRef.getUuid());
        if (hud == null) return;
        hud.setShowBlockOrigin(show);
        var builder = new UICommandBuilder();
        builder.set("#BlocchioOriginLabel.Visible", show);
        if (!show) {
            builder.set("#BlocchioOriginLabel.TextSpans", Message.raw(""));
        }
        hud.update(false, builder);
    }

    /**
     * Same visibility-plus-empty-text pattern, applied to the category label.
     */
    public void updateShowBlockCategory(@Nonnull PlayerRef playerRef, boolean show) {
        PlayerHudSettings s = getOrCreateSettings(playerRef.getUuid());
        s.showBlockCategory = show;
        saveSettings();

        LookHud hud = this.huds.get(playerRef.getUuid());
        if (hud == null) return;
        hud.setShowBlockCategory(show);
        var builder = new UICommandBuilder();
        builder.set("#BlocchioCategoryLabel.Visible", show);
        if (!show) {
            builder.set("#BlocchioCategoryLabel.TextSpans", Message.raw(""));
        }
        hud.update(false, builder);
    }

    /**
     * Same visibility-plus-empty-text pattern, applied to the entity status label.
     */
    public void updateShowEntityStatus(@Nonnull PlayerRef playerRef, boolean show) {
        PlayerHudSettings s = getOrCreateSettings(playerRef.getUuid());
        s.showEntityStatus = show;
        saveSettings();

        LookHud hud = this.huds.get(playerRef.getUuid());
        if (hud == null) return;
        hud.setShowEntityStatus(show);
        var builder = new UICommandBuilder();
        builder.set("#BlocchioEntityStatusLabel.Visible", show);
        if (!show) {
            builder.set("#BlocchioEntityStatusLabel.TextSpans", Message.raw(""));
        }
        hud.update(false, builder);
    }

    /**
     * Same visibility-plus-empty-text pattern, applied to the block id label.
     */
    public void updateShowBlockId(@Nonnull PlayerRef playerRef, boolean show) {
        PlayerHudSettings s = getOrCreateSettings(playerRef.getUuid());
        s.showBlockId = show;
        saveSettings();

        LookHud hud = this.huds.get(playerRef.getUuid());
        if (hud == null) return;

        hud.setShowBlockId(show);

        var builder = new UICommandBuilder();
        builder.set("#BlocchioIdLabel.Visible", show);
        if (!show) {
            builder.set("#BlocchioIdLabel.TextSpans", Message.raw(""));
        }
        hud.update(false, builder);
    }

    /**
     * Same visibility-plus-empty-text pattern, applied to the entity id label.
     */
    public void updateShowEntityId(@Nonnull PlayerRef playerRef, boolean show) {
        PlayerHudSettings s = getOrCreateSettings(playerRef.getUuid());
        s.showEntityId = show;
        saveSettings();

        LookHud hud = this.huds.get(playerRef.getUuid());
        if (hud == null) return;

        hud.setShowEntityId(show);

        var builder = new UICommandBuilder();
        builder.set("#BlocchioEntityIdLabel.Visible", show);
        if (!show) {
            builder.set("#BlocchioEntityIdLabel.TextSpans", Message.raw(""));
        }
        hud.update(false, builder);
    }

    /**
     * Only stored, clamped to the configured block bounds; the next tick picks the value up.
     */
    public void updateBlockRange(@Nonnull PlayerRef playerRef, int blockRange) {
        PlayerHudSettings s = getOrCreateSettings(playerRef.getUuid());
        s.blockRange = clampBlockRange(blockRange);
        saveSettings();
    }

    /**
     * Only the HUD object's flag changes here and no UI command is sent; the next tick passes the
     * HUD, flag included, to LookHudUpdater.
     */
    public void updateBlockHudEnabled(@Nonnull PlayerRef playerRef, boolean enabled) {
        PlayerHudSettings s = getOrCreateSettings(playerRef.getUuid());
        s.blockHudEnabled = enabled;
        saveSettings();

        LookHud hud = this.huds.get(playerRef.getUuid());
        if (hud == null) return;

        hud.setBlockHudEnabled(enabled);
    }

    public void updateEntityHudEnabled(@Nonnull PlayerRef playerRef, boolean enabled) {
        PlayerHudSettings s = getOrCreateSettings(playerRef.getUuid());
        s.entityHudEnabled = enabled;
        saveSettings();

        LookHud hud = this.huds.get(playerRef.getUuid());
        if (hud == null) return;

        hud.setEntityHudEnabled(enabled);
    }

    /**
     * The color is saved and copied to the HUD even when the HUD is not attached. The UI command
     * runs only for an attached HUD with a valid entity and is queued on the world thread. The
     * lambda captures the argument rather than the settings object, so a later change does not
     * alter this queued command.
     */
    public void updateBlockExtraStyle(@Nonnull PlayerRef playerRef, @Nonnull String categoryColor) {
        PlayerHudSettings s = getOrCreateSettings(playerRef.getUuid());
        s.categoryColor = categoryColor;
        saveSettings();

        LookHud hud = this.huds.get(playerRef.getUuid());
        if (hud == null) return;

        hud.setCategoryColor(categoryColor);

        if (!hud.isAttached()) return;

        Ref<EntityStore> ref = playerRef.getReference();
        if (ref == null || !ref.isValid()) return;

        Store<EntityStore> store = ref.getStore();
        World world = store.getExternalData().getWorld();
        world.execute(() -> {
            Player player = store.getComponent(ref, Player.getComponentType());
            if (player == null) return;

            var builder = new UICommandBuilder();
            builder.set("#BlocchioCategoryLabel.Style.TextColor", categoryColor);
            hud.update(false, builder);
        });
    }

    /**
     * Same pattern as updateBlockExtraStyle, for the mod tag: enabled controls the row's
     * visibility, and the other three values style the full-name label.
     */
    public void updateModTagStyle(@Nonnull PlayerRef playerRef, boolean enabled, @Nonnull String color, boolean bold, boolean italic) {
        PlayerHudSettings s = getOrCreateSettings(playerRef.getUuid());
        s.modTagEnabled = enabled;
        s.modTagColor = color;
        s.modTagBold = bold;
        s.modTagItalic = italic;
        saveSettings();

        LookHud hud = this.huds.get(playerRef.getUuid());
        if (hud == null) return;

        hud.setShowModTag(enabled);
        hud.setModTagColor(color);
        hud.setModTagBold(bold);
        hud.setModTagItalic(italic);

        if (!hud.isAttached()) return;

        Ref<EntityStore> ref = playerRef.getReference();
        if (ref == null || !ref.isValid()) return;

        Store<EntityStore> store = ref.getStore();
        World world = store.getExternalData().getWorld();
        world.execute(() -> {
            Player player = store.getComponent(ref, Player.getComponentType());
            if (player == null) return;

            var builder = new UICommandBuilder();
            builder.set("#BlocchioModTagRow.Visible", enabled);
            builder.set("#BlocchioModFullLabel.Style.TextColor", color);
            builder.set("#BlocchioModFullLabel.Style.RenderBold", bold);
            builder.set("#BlocchioModFullLabel.Style.RenderItalics", italic);
            hud.update(false, builder);
        });
    }

    /**
     * Entity label styles. The status label only gets a color; it has no bold or italic options.
     */
    public void updateEntityTextStyle(@Nonnull PlayerRef playerRef, @Nonnull String nameColor, @Nonnull String idColor, @Nonnull String statusColor, boolean nameBold, boolean nameItalic, boolean idBold, boolean idItalic) {
        PlayerHudSettings s = getOrCreateSettings(playerRef.getUuid());
        s.entityNameColor = nameColor;
        s.entityIdColor = idColor;
        s.entityStatusColor = statusColor;
        s.entityNameBold = nameBold;
        s.entityNameItalic = nameItalic;
        s.entityIdBold = idBold;
        s.entityIdItalic = idItalic;
        saveSettings();

        LookHud hud = this.huds.get(playerRef.getUuid());
        if (hud == null) return;

        hud.setEntityNameColor(nameColor);
        hud.setEntityIdColor(idColor);
        hud.setEntityStatusColor(statusColor);
        hud.setEntityNameBold(nameBold);
        hud.setEntityNameItalic(nameItalic);
        hud.setEntityIdBold(idBold);
        hud.setEntityIdItalic(idItalic);

        if (!hud.isAttached()) return;

        Ref<EntityStore> ref = playerRef.getReference();
        if (ref == null || !ref.isValid()) return;

        Store<EntityStore> store = ref.getStore();
        World world = store.getExternalData().getWorld();
        world.execute(() -> {
            Player player = store.getComponent(ref, Player.getComponentType());
            if (player == null) return;

            var builder = new UICommandBuilder();
            builder.set("#BlocchioEntityNameLabel.Style.TextColor", nameColor);
            builder.set("#BlocchioEntityNameLabel.Style.RenderBold", nameBold);
            builder.set("#BlocchioEntityNameLabel.Style.RenderItalics", nameItalic);
            builder.set("#BlocchioEntityIdLabel.Style.TextColor", idColor);
            builder.set("#BlocchioEntityIdLabel.Style.RenderBold", idBold);
            builder.set("#BlocchioEntityIdLabel.Style.RenderItalics", idItalic);
            builder.set("#BlocchioEntityStatusLabel.Style.TextColor", statusColor);
            hud.update(false, builder);
        });
    }

    /**
     * Block label styles. As with the entity labels, the origin label takes only a color.
     */
    public void updateTextStyle(@Nonnull PlayerRef playerRef, @Nonnull String nameColor, @Nonnull String idColor, @Nonnull String originColor, boolean nameBold, boolean nameItalic, boolean idBold, boolean idItalic) {
        PlayerHudSettings s = getOrCreateSettings(playerRef.getUuid());
        s.nameColor = nameColor;
        s.idColor = idColor;
        s.originColor = originColor;
        s.nameBold = nameBold;
        s.nameItalic = nameItalic;
        s.idBold = idBold;
        s.idItalic = idItalic;
        saveSettings();

        LookHud hud = this.huds.get(playerRef.getUuid());
        if (hud == null) return;

        hud.setNameColor(nameColor);
        hud.setIdColor(idColor);
        hud.setOriginColor(originColor);
        hud.setNameBold(nameBold);
        hud.setNameItalic(nameItalic);
        hud.setIdBold(idBold);
        hud.setIdItalic(idItalic);

        if (!hud.isAttached()) return;

        Ref<EntityStore> ref = playerRef.getReference();
        if (ref == null || !ref.isValid()) return;

        Store<EntityStore> store = ref.getStore();
        World world = store.getExternalData().getWorld();
        world.execute(() -> {
            Player player = store.getComponent(ref, Player.getComponentType());
            if (player == null) return;

            var builder = new UICommandBuilder();
            builder.set("#BlocchioNameLabel.Style.TextColor", nameColor);
            builder.set("#BlocchioNameLabel.Style.RenderBold", nameBold);
            builder.set("#BlocchioNameLabel.Style.RenderItalics", nameItalic);
            builder.set("#BlocchioIdLabel.Style.TextColor", idColor);
            builder.set("#BlocchioIdLabel.Style.RenderBold", idBold);
            builder.set("#BlocchioIdLabel.Style.RenderItalics", idItalic);
            builder.set("#BlocchioOriginLabel.Style.TextColor", originColor);
            hud.update(false, builder);
        });
    }

    /**
     * Copies every default into the player's settings and saves, then replays the individual
     * update methods so the live HUD gets the same UI commands that manual changes would send.
     * Each replayed method saves again, so one reset writes the file many times. The crop flags
     * and dev mode are copied straight onto the HUD at the end, without UI commands.
     */
    public void resetToDefaults(@Nonnull PlayerRef playerRef) {
        UUID uuid = playerRef.getUuid();
        PlayerHudSettings s = getOrCreateSettings(uuid);
        // The position goes through normalizePosition, and a missing size or layout mode falls
        // back to MEDIUM or "lt", the same fallbacks used elsewhere in this class.
        s.position = normalizePosition(this.defaults.position);
        s.size = this.defaults.size != null ? this.defaults.size : SizePreset.MEDIUM;
        s.autoWidthEnabled = this.defaults.autoWidthEnabled;
        s.customLayoutEnabled = this.defaults.customLayoutEnabled;
        s.customLayoutMode = this.defaults.customLayoutMode != null ? this.defaults.customLayoutMode : "lt";
        s.customLayoutX = this.defaults.customLayoutX;
        s.customLayoutY = this.defaults.customLayoutY;
        s.blockRange = clampBlockRange(this.defaults.blockRange);
        s.entityRange = clampEntityRange(this.defaults.entityRange);
        s.nameColor = this.defaults.nameColor;
        s.idColor = this.defaults.idColor;
        s.originColor = this.defaults.originColor;
        s.blockHudEnabled = this.defaults.blockHudEnabled;
        s.entityHudEnabled = this.defaults.entityHudEnabled;
        s.farmingHudEnabled = this.defaults.farmingHudEnabled;
        s.showBlockId = this.defaults.showBlockId;
        s.showEntityId = this.defaults.showEntityId;
        s.showBlockOrigin = this.defaults.showBlockOrigin;
        s.showBlockCategory = this.defaults.showBlockCategory;
        s.showEntityStatus = this.defaults.showEntityStatus;
        s.showEntityHealth = this.defaults.showEntityHealth;
        s.entityHealthAsBar = this.defaults.entityHealthAsBar;
        s.entityHealthColor = this.defaults.entityHealthColor;
        s.categoryColor = this.defaults.categoryColor;
        s.modTagEnabled = this.defaults.modTagEnabled;
        s.modTagColor = this.defaults.modTagColor;
        s.modTagBold = this.defaults.modTagBold;
        s.modTagItalic = this.defaults.modTagItalic;
        s.entityNameColor = this.defaults.entityNameColor;
        s.entityIdColor = this.defaults.entityIdColor;
        s.entityStatusColor = this.defaults.entityStatusColor;
        s.entityNameBold = this.defaults.entityNameBold;
        s.entityNameItalic = this.defaults.entityNameItalic;
        s.entityIdBold = this.defaults.entityIdBold;
        s.entityIdItalic = this.defaults.entityIdItalic;
        s.nameBold = this.defaults.nameBold;
        s.nameItalic = this.defaults.nameItalic;
        s.idBold = this.defaults.idBold;
        s.idItalic = this.defaults.idItalic;
        s.showCropName = this.defaults.showCropName;
        s.showGrowthStage = this.defaults.showGrowthStage;
        s.showGrowthPercent = this.defaults.showGrowthPercent;
        s.showGeneration = this.defaults.showGeneration;
        s.showGrowthRate = this.defaults.showGrowthRate;
        s.showSoilStatus = this.defaults.showSoilStatus;
        s.showFertilizer = this.defaults.showFertilizer;
        s.devMode = this.defaults.devMode;
        saveSettings();

        // Size comes first because it sets the HUD scale and resets the auto-width cache, so the
        // anchor built right after uses the new scale together with the reset position.
        updateSizePreset(playerRef, s.size != null ? s.size : SizePreset.MEDIUM);
        LookHud hud = this.huds.get(uuid);
        if (hud != null) {
            hud.setPositionName(normalizePosition(s.position));
            Anchor anchor = computeAnchor(s, hud.getScale());
            applyAnchorToHud(playerRef, hud, anchor);
        }
        updateTextStyle(playerRef, s.nameColor, s.idColor, s.originColor, s.nameBold, s.nameItalic, s.idBold, s.idItalic);
        updateBlockRange(playerRef, s.blockRange);
        updateEntityRange(playerRef, s.entityRange);
        updateBlockHudEnabled(playerRef, s.blockHudEnabled);
        updateEntityHudEnabled(playerRef, s.entityHudEnabled);
        updateFarmingHudEnabled(playerRef, s.farmingHudEnabled);
        updateShowBlockId(playerRef, s.showBlockId);
        updateShowEntityId(playerRef, s.showEntityId);
        updateShowBlockOrigin(playerRef, s.showBlockOrigin);
        updateShowBlockCategory(playerRef, s.showBlockCategory);
        updateShowEntityStatus(playerRef, s.showEntityStatus);
        updateShowEntityHealth(playerRef, s.showEntityHealth);
        updateEntityHealthAsBar(playerRef, s.entityHealthAsBar);
        // A null health color from the defaults is replaced by the same green used in enable and
        // getStyleSnapshot.
        updateEntityHealthColor(playerRef, s.entityHealthColor != null ? s.entityHealthColor : "#22c55e");
        updateBlockExtraStyle(playerRef, s.categoryColor);
        updateModTagStyle(playerRef, s.modTagEnabled, s.modTagColor, s.modTagBold, s.modTagItalic);
        updateEntityTextStyle(playerRef, s.entityNameColor, s.entityIdColor, s.entityStatusColor, s.entityNameBold, s.entityNameItalic, s.entityIdBold, s.entityIdItalic);
        if (hud != null) {
                    hud.setShowCropName(s.showCropName);
                    hud.setShowGrowthStage(s.showGrowthStage);
                    hud.setShowGrowthPercent(s.showGrowthPercent);
                    hud.setShowGeneration(s.showGeneration);
                    hud.setShowGrowthRate(s.showGrowthRate);
                    hud.setShowSoilStatus(s.showSoilStatus);
                    hud.setShowFertilizer(s.showFertilizer);
                    hud.setDevMode(s.devMode);
        }
    }

    public void updateDevMode(@Nonnull PlayerRef playerRef, boolean devMode) {
        PlayerHudSettings s = getOrCreateSettings(playerRef.getUuid());
        s.devMode = devMode;
        saveSettings();

        LookHud hud = this.huds.get(playerRef.getUuid());
        if (hud == null) return;

        hud.setDevMode(devMode);
    }

    /**
     * Flips the stored flag and returns the new value; the live HUD receives it through
     * updateDevMode.
     */
    public boolean toggleDevMode(@Nonnull PlayerRef playerRef) {
        PlayerHudSettings s = getOrCreateSettings(playerRef.getUuid());
        boolean next = !s.devMode;
        updateDevMode(playerRef, next);
        return next;
    }

    /**
     * Turning auto width off returns the HUD to the preset width at once. Turning it on computes
     * and applies the auto width now, instead of waiting for the next tick.
     */
    public void updateAutoWidthEnabled(@Nonnull PlayerRef playerRef, boolean enabled) {
        PlayerHudSettings s = getOrCreateSettings(playerRef.getUuid());
        s.autoWidthEnabled = enabled;
        saveSettings();

        LookHud hud = this.huds.get(playerRef.getUuid());
        if (hud == null) return;

        if (!enabled) {
            hud.setLastAutoWidthAppliedWidth(0);
            Anchor anchor = computeAnchor(s, hud.getScale());
            applyAnchorToHud(playerRef, hud, anchor);
            return;
        }

        applyAutoWidthIfNeeded(playerRef, hud, s);
    }

    /**
     * Unknown names fall back to MEDIUM through normalizeSize.
     */
    public void updateSizePreset(@Nonnull PlayerRef playerRef, @Nonnull String presetName) {
        SizePreset preset = normalizeSize(presetName);
        updateSizePreset(playerRef, preset);
    }

    /**
     * Saves the preset, sets the HUD scale, resets the auto-width cache and rebuilds the root
     * anchor. Then, for an attached HUD with a valid entity, it rescales the inner elements and
     * fonts on the world thread.
     */
    public void updateSizePreset(@Nonnull PlayerRef playerRef, @Nonnull SizePreset preset) {
        PlayerHudSettings playerSettings = getOrCreateSettings(playerRef.getUuid());
        playerSettings.size = preset;
        saveSettings();

        LookHud hud = this.huds.get(playerRef.getUuid());
        if (hud == null) return;

        hud.setScale(preset.scale);
        hud.setLastAutoWidthAppliedWidth(0);

        // The root anchor is applied before the attached check, so an unattached HUD still stores
        // the new anchor for later.
        Anchor anchor = computeAnchor(playerSettings, hud.getScale());
        applyAnchorToHud(playerRef, hud, anchor);

        if (!hud.isAttached()) return;

        Ref<EntityStore> ref = playerRef.getReference();
        if (ref == null || !ref.isValid()) return;

        Store<EntityStore> store = ref.getStore();
        World world = store.getExternalData().getWorld();
        world.execute(() -> {
            Player player = store.getComponent(ref, Player.getComponentType());
            if (player == null) return;

            // The scale is read from the HUD when this runs, so if several size changes are
            // queued, each applies the latest one. At scale 0.8, the 82 px background becomes 66
            // and the 60x60 columns become 48x48.
            float sc = hud.getScale();
            var builder = new UICommandBuilder();

            // Background (base: 82px)
            builder.setObject("#BlocchioLookBlockHud.Anchor", anchorHeight(scaleInt(82, sc)));

            // Panel row (base: height 64)
            builder.setObject("#BlocchioPanel.Anchor", anchorLtrh(0, 0, 0, scaleInt(64, sc)));

            // Left column (base: 60x60)
            builder.setObject("#BlocchioLeftCol.Anchor", anchorWh(scaleInt(60, sc), scaleInt(60, sc)));

            // Item icon (base: 32x32 at offset 14,14)
            builder.setObject("#BlocchioItemIcon.Anchor", anchorLtwH(scaleInt(14, sc), scaleInt(14, sc), scaleInt(32, sc), scaleInt(32, sc)));

            // Mod tag row (base: left 68, height 18)
            builder.setObject("#BlocchioModTagRow.Anchor", anchorLtrh(scaleInt(68, sc), 0, 0, scaleInt(18, sc)));

            // Entity background (base: 64px)
            builder.setObject("#BlocchioLookEntityHud.Anchor", anchorHeight(scaleInt(64, sc)));

            // Entity left column (base: 60x60)
            builder.setObject("#BlocchioEntityLeftCol.Anchor", anchorWh(scaleInt(60, sc), scaleInt(60, sc)));

            // Entity icon (base: 32x32 at offset 14,14)
            builder.setObject("#BlocchioEntityIcon.Anchor", anchorLtwH(scaleInt(14, sc), scaleInt(14, sc), scaleInt(32, sc), scaleInt(32, sc)));

            // Font sizes
            builder.set("#BlocchioNameLabel.Style.FontSize", scaleFont(16, sc));         // base 16
            // At scale 0.7, the 10 px labels would round to 7 and are raised to the 8 px floor,
            // while the 16 px names become 11.
            builder.set("#BlocchioIdLabel.Style.FontSize", scaleFont(12, sc));           // base 12
            builder.set("#BlocchioStateLabel.Style.FontSize", scaleFont(12, sc));        // base 12
            builder.set("#BlocchioOriginLabel.Style.FontSize", scaleFont(10, sc));       // base 10
            builder.set("#BlocchioModFullLabel.Style.FontSize", scaleFont(10, sc));      // base 10
            builder.set("#BlocchioEntityNameLabel.Style.FontSize", scaleFont(16, sc));   // base 16
            builder.set("#BlocchioEntityIdLabel.Style.FontSize", scaleFont(12, sc));     // base 12
            builder.set("#BlocchioEntityStatusLabel.Style.FontSize", scaleFont(12, sc)); // base 12

            hud.update(false, builder);
        });
    }

    /**
     * Rounds base times scale to the nearest pixel with a floor of 1, so a very small scale never
     * gives an element zero size; 14 at scale 0.8 gives 11.
     */
    private static int scaleInt(int base, float scale) {
        return Math.max(1, Math.round(base * scale));
    }

    private static int scaleFont(int base, float scale) {
        return Math.max(8, Math.round(base * scale)); // minimum 8px font
    }

    /**
     * Also creates a settings entry from the defaults for a player seen for the first time.
     */
    public boolean isEnabled(@Nonnull PlayerRef playerRef) {
        return getOrCreateSettings(playerRef.getUuid()).enabled;
    }

    /**
     * The flag is saved even when it did not change, but the HUD is started or stopped only on an
     * actual change. The flag must be set before enable runs, because enable returns early when
     * the stored flag is false.
     */
    public void setEnabled(@Nonnull PlayerRef playerRef, boolean enabled) {
        PlayerHudSettings s = getOrCreateSettings(playerRef.getUuid());
        boolean changed = s.enabled != enabled;
        s.enabled = enabled;
        saveSettings();
        if (!changed) return;

        if (enabled) {
            enable(playerRef);
        } else {
            disable(playerRef);
        }
    }

    /**
     * Returns the value that was just set.
     */
    public boolean toggleEnabled(@Nonnull PlayerRef playerRef) {
        boolean next = !isEnabled(playerRef);
        setEnabled(playerRef, next);
        return next;
    }

    /**
     * Anchor with only a height; the position edges and width stay unset.
     */
    private static Anchor anchorHeight(int height) {
        Anchor a = new Anchor();
        a.setHeight(Value.of(height));
        return a;
    }

    private static Anchor anchorWh(int width, int height) {
        Anchor a = new Anchor();
        a.setWidth(Value.of(width));
        a.setHeight(Value.of(height));
        return a;
    }

    /**
     * Sets left, top, right and height, with no width.
     */
    private static Anchor anchorLtrh(int left, int top, int right, int height) {
        Anchor a = new Anchor();
        a.setLeft(Value.of(left));
        a.setTop(Value.of(top));
        a.setRight(Value.of(right));
        a.setHeight(Value.of(height));
        return a;
    }

    /**
     * A full box: offsets from the left and top with an explicit width and height.
     */
    private static Anchor anchorLtwH(int left, int top, int width, int height) {
        Anchor a = new Anchor();
        a.setLeft(Value.of(left));
        a.setTop(Value.of(top));
        a.setWidth(Value.of(width));
        a.setHeight(Value.of(height));
        return a;
    }
}
