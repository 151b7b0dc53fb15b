/*
 * Holds one player's HUD preferences as public mutable fields: switches for the block, entity and
 * farming sections and their individual lines, text colours with bold and italic flags, placement,
 * size preset and look ranges. Instances can only be built inside this package, either from
 * built-in values or by copying a DefaultHudSettings, and the enabled flag is always passed in
 * separately. Each field is volatile, so a single write is seen by other threads, but a group of
 * writes is not atomic and a reader may see some fields changed and others not yet.
 */
package org.quarilor.plugin.hud;

import javax.annotation.Nonnull;

public final class PlayerHudSettings {
    public volatile boolean enabled;
    /**
     * Position text is stored as given; nothing in this class checks it.
     */
    public volatile String position;
    public volatile SizePreset size;
    public volatile boolean autoWidthEnabled;
    public volatile boolean customLayoutEnabled;
    public volatile String customLayoutMode;
    public volatile int customLayoutX;
    public volatile int customLayoutY;
    /**
     * Look ranges are whole numbers with no lower or upper bound enforced here.
     */
    public volatile int blockRange;
    public volatile int entityRange;
    public volatile boolean blockHudEnabled;
    public volatile boolean entityHudEnabled;
    public volatile boolean farmingHudEnabled;
    public volatile boolean showBlockId;
    public volatile boolean showEntityId;
    public volatile boolean showBlockOrigin;
    public volatile boolean showBlockCategory;
    public volatile boolean showEntityStatus;
    public volatile boolean showEntityHealth;
    public volatile boolean entityHealthAsBar;
    /**
     * Colour fields hold '#'-prefixed hex strings as plain text; this class neither parses nor
     * validates them.
     */
    public volatile String entityHealthColor;
    public volatile String nameColor;
    public volatile String idColor;
    public volatile String originColor;
    public volatile String categoryColor;
    public volatile boolean modTagEnabled;
    public volatile String modTagColor;
    public volatile boolean modTagBold;
    public volatile boolean modTagItalic;
    public volatile String entityNameColor;
    public volatile String entityIdColor;
    public volatile String entityStatusColor;
    public volatile boolean entityNameBold;
    public volatile boolean entityNameItalic;
    public volatile boolean entityIdBold;
    public volatile boolean entityIdItalic;
    public volatile boolean nameBold;
    public volatile boolean nameItalic;
    public volatile boolean idBold;
    public volatile boolean idItalic;
    public volatile boolean devMode;
    public volatile boolean showCropName;
    public volatile boolean showGrowthStage;
    public volatile boolean showGrowthPercent;
    public volatile boolean showGeneration;
    public volatile boolean showGrowthRate;
    public volatile boolean showSoilStatus;
    public volatile boolean showFertilizer;

    /**
     * Built-in values: only enabled, position and size come from the caller, and every other field
     * gets a fixed value.
     */
    PlayerHudSettings(boolean enabled, String position, SizePreset size) {
        this.enabled = enabled;
        this.position = position;
        this.size = size;
        // Auto width starts on and custom layout starts off, while its mode and offsets still get
        // concrete starting values.
        this.autoWidthEnabled = true;
        this.customLayoutEnabled = false;
        this.customLayoutMode = "lt";
        this.customLayoutX = 0;
        this.customLayoutY = 0;

        this.blockRange = 5;
        this.entityRange = 8;


        this.blockHudEnabled = true;
        this.entityHudEnabled = true;
        this.farmingHudEnabled = true;

        // Every section and line starts visible except entity health, which also starts in text
        // form rather than as a bar.
        this.showBlockId = true;
        this.showEntityId = true;
        this.showBlockOrigin = true;
        this.showBlockCategory = true;
        this.showEntityStatus = true;
        this.showEntityHealth = false;
        this.entityHealthAsBar = false;
        // Name and id colours start the same for blocks and entities, and origin and category
        // share one colour.
        this.entityHealthColor = "#22c55e";
        this.nameColor = "#f8fafc";
        this.idColor = "#4de3fa";
        this.originColor = "#94a3b8";
        this.categoryColor = "#94a3b8";
        this.modTagEnabled = true;
        this.modTagColor = "#fbbf24";
        this.modTagBold = true;
        this.modTagItalic = false;
        this.entityNameColor = "#f8fafc";
        this.entityIdColor = "#4de3fa";
        this.entityStatusColor = "#e8e9eb";
        // Every name and id label starts bold and not italic, as does the mod tag.
        this.entityNameBold = true;
        this.entityNameItalic = false;
        this.entityIdBold = true;
        this.entityIdItalic = false;
        this.nameBold = true;
        this.nameItalic = false;
        this.idBold = true;
        this.idItalic = false;

        this.devMode = false;
        // Of the farming lines, generation and growth rate start hidden and the rest start shown.
        this.showCropName = true;
        this.showGrowthStage = true;
        this.showGrowthPercent = true;
        this.showGeneration = false;
        this.showGrowthRate = false;
        this.showSoilStatus = true;
        this.showFertilizer = true;
    }


    /**
     * Copies every field from defaults except enabled, which the caller decides. Values are
     * primitives, strings and enum constants copied at construction, so later changes to the
     * defaults object do not reach this instance.
     */
    PlayerHudSettings(boolean enabled, @Nonnull DefaultHudSettings defaults) {
        this.enabled = enabled;


        // Position and size come from defaults here, unlike the other constructor, where the
        // caller passes them in.
        this.position = defaults.position;
        this.size = defaults.size;
        this.autoWidthEnabled = defaults.autoWidthEnabled;
        this.customLayoutEnabled = defaults.customLayoutEnabled;
        this.customLayoutMode = defaults.customLayoutMode;
        this.customLayoutX = defaults.customLayoutX;
        this.customLayoutY = defaults.customLayoutY;


        this.blockRange = defaults.blockRange;
        this.entityRange = defaults.entityRange;


        this.blockHudEnabled = defaults.blockHudEnabled;
        this.entityHudEnabled = defaults.entityHudEnabled;
        this.farmingHudEnabled = defaults.farmingHudEnabled;


        this.showBlockId = defaults.showBlockId;
        this.showEntityId = defaults.showEntityId;
        this.showBlockOrigin = defaults.showBlockOrigin;
        this.showBlockCategory = defaults.showBlockCategory;
        this.showEntityStatus = defaults.showEntityStatus;
        this.showEntityHealth = defaults.showEntityHealth;
        this.entityHealthAsBar = defaults.entityHealthAsBar;
        this.entityHealthColor = defaults.entityHealthColor;


        this.nameColor = defaults.nameColor;
        this.idColor = defaults.idColor;
        this.originColor = defaults.originColor;
        this.categoryColor = defaults.categoryColor;
        this.modTagEnabled = defaults.modTagEnabled;
        this.modTagColor = defaults.modTagColor;
        this.modTagBold = defaults.modTagBold;
        this.modTagItalic = defaults.modTagItalic;
        this.entityNameColor = defaults.entityNameColor;
        this.entityIdColor = defaults.entityIdColor;
        this.entityStatusColor = defaults.entityStatusColor;


        this.entityNameBold = defaults.entityNameBold;
        this.entityNameItalic = defaults.entityNameItalic;
        this.entityIdBold = defaults.entityIdBold;
        this.entityIdItalic = defaults.entityIdItalic;
        this.nameBold = defaults.nameBold;
        this.nameItalic = defaults.nameItalic;
        this.idBold = defaults.idBold;
        this.idItalic = defaults.idItalic;


        this.devMode = defaults.devMode;
        this.showCropName = defaults.showCropName;
        this.showGrowthStage = defaults.showGrowthStage;
        this.showGrowthPercent = defaults.showGrowthPercent;
        this.showGeneration = defaults.showGeneration;
        this.showGrowthRate = defaults.showGrowthRate;
        this.showSoilStatus = defaults.showSoilStatus;
        this.showFertilizer = defaults.showFertilizer;
    }
}
