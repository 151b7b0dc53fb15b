/*
 * Holds the server-wide default of every per-player HUD setting as plain package-private fields,
 * with no logic of its own. The fields are filled from the defaults.* keys of config.properties by
 * the loader. Positions, colours and the health display are kept as strings, and the size as a
 * SizePreset.
 */
package org.quarilor.plugin.hud;

/**
 * Server-wide defaults from the defaults.* keys of config.properties. New players start from
 * these, and Reset returns to them. LookHudConfigStore.loadDefaults fills every field.
 */
final class DefaultHudSettings {
    boolean enabled;
    String position;
    SizePreset size;
    boolean autoWidthEnabled;
    boolean customLayoutEnabled;
    String customLayoutMode;
    int customLayoutX;
    int customLayoutY;
    int blockRange;
    int entityRange;
    boolean blockHudEnabled;
    boolean entityHudEnabled;
    boolean farmingHudEnabled;
    boolean showBlockId;
    boolean showEntityId;
    boolean showBlockOrigin;
    boolean showBlockCategory;
    boolean showEntityStatus;
    boolean showEntityHealth;
    boolean entityHealthAsBar;
    String entityHealthColor;
    String nameColor;
    String idColor;
    String originColor;
    String categoryColor;
    boolean modTagEnabled;
    String modTagColor;
    boolean modTagBold;
    boolean modTagItalic;
    String entityNameColor;
    String entityIdColor;
    String entityStatusColor;
    boolean entityNameBold;
    boolean entityNameItalic;
    boolean entityIdBold;
    boolean entityIdItalic;
    boolean nameBold;
    boolean nameItalic;
    boolean idBold;
    boolean idItalic;
    boolean devMode;
    /**
     * Farming line defaults, set from keys such as defaults.farming.show_crop_name; as JobsTest
     * shows, setting that key to false hides the crop name label while the farming panel stays
     * visible.
     */
    boolean showCropName;
    boolean showGrowthStage;
    boolean showGrowthPercent;
    boolean showGeneration;
    boolean showGrowthRate;
    boolean showSoilStatus;
    boolean showFertilizer;
}
