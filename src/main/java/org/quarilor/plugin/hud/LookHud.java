/*
 * Holds one HUD's state for three panels (block, entity and farming) for the player passed in, and
 * turns that state into UI commands when the HUD is built. Callers push data, colors, font styles
 * and per-field show flags through plain setters into volatile fields. build appends the UI
 * document, then reads those fields to emit anchor sizes, font sizes, styles, visibility and text.
 * Each panel shows only when its data flag and its enable flag are both true. One scale factor
 * multiplies every anchor size and font size, with lower clamps so nothing shrinks to zero.
 */
package org.quarilor.plugin.hud;

import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.entity.entities.player.hud.CustomUIHud;
import com.hypixel.hytale.server.core.ui.Anchor;
import com.hypixel.hytale.server.core.ui.Value;
import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.universe.PlayerRef;

import javax.annotation.Nonnull;

/**
 * Every field is volatile and written by single-field setters with no lock, so each value is seen
 * across threads on its own. A build that runs while setters are changing values may mix old and
 * new values from different fields. A setter only stores its value; the client sees it when build
 * next emits commands.
 */
public final class LookHud extends CustomUIHud {
  public static final String UI_APPEND_PATH = "Pages/LookBlockHud.ui";

  public static final String UI_DOC = UiResources.loadUtf8OrFallback(
      LookHud.class,
      "/Common/UI/Custom/Pages/LookBlockHud.ui"
  );

  /**
   * Written and read only through setAttached and isAttached; build never reads it, so it has no
   * effect on what is rendered.
   */
  private volatile boolean attached;

  // Visibility flags
  private volatile boolean blockVisible;
  private volatile boolean entityVisible;

  // ── HUD enable/disable flags ──
  private volatile boolean blockHudEnabled   = true;
  /**
   * Each enable flag is ANDed with its panel's visibility flag in build. For example, blockVisible
   * true with blockHudEnabled false still hides the block panel. Enable flags default to true, so
   * the data flags alone decide until a caller turns a panel off.
   */
  private volatile boolean entityHudEnabled  = true;
  private volatile boolean farmingHudEnabled = true;

  // ── Block HUD data ────────────────────────────────────────────────────────
  private volatile boolean itemIconVisible;
  /**
   * Starts empty, so until setItemId stores a non-empty id, build sends no ItemId command for the
   * icon.
   */
  private volatile String  itemId = "";
  private volatile Message blockName     = Message.raw("");
  private volatile Message blockId       = Message.raw("");
  /**
   * Shows or hides the meta column with one command, separately from the per-label show flags for
   * origin and category.
   */
  private volatile boolean metaVisible;
  private volatile Message blockState    = Message.raw("");
  private volatile Message blockOrigin   = Message.raw("");
  private volatile Message blockCategory = Message.raw("");
  /**
   * Combined with showModTag in build: the mod tag row is visible only when both are true.
   */
  private volatile boolean modTagVisible;
  private volatile Message modTagText    = Message.raw("");

  // ── Entity HUD data ────────────────────────────────────────────────────────
  private volatile Message entityName   = Message.raw("");
  private volatile Message entityId     = Message.raw("");
  private volatile Message entityStatus = Message.raw("");

  // ── Colors ─────────────────────────────────────────────────────────────────
  private volatile String nameColor         = "#f8fafc";
  private volatile String idColor           = "#4de3fa";
  private volatile String originColor       = "#94a3b8";
  private volatile String categoryColor     = "#94a3b8";
  private volatile String modTagColor       = "#fbbf24";
  private volatile String entityNameColor   = "#f8fafc";
  private volatile String entityIdColor     = "#4de3fa";
  private volatile String entityStatusColor = "#e8e9eb";

  // ── Font styles ────────────────────────────────────────────────────────────
  private volatile boolean nameBold   = true;
  private volatile boolean nameItalic = false;
  private volatile boolean idBold     = true;
  private volatile boolean idItalic   = false;
  private volatile boolean modTagBold   = true;
  private volatile boolean modTagItalic = false;

  // ── Per-block-field visibility ──────────────────────────────────────────────
  private volatile boolean showBlockName      = true;
  private volatile boolean showBlockId        = true;
  private volatile boolean showBlockOrigin    = true;
  private volatile boolean showBlockCategory  = true;
  private volatile boolean showModTag         = true;

  // ── Per-entity-field visibility ─────────────────────────────────────────────
  private volatile boolean showEntityName   = true;
  private volatile boolean showEntityId     = true;
  private volatile boolean showEntityStatus = true;
  /**
   * Health is shown as a text label or as a bar, never both; build picks one from this flag and
   * entityHealthAsBar.
   */
  private volatile boolean showEntityHealth      = false;
  private volatile boolean entityHealthAsBar     = false;
  private volatile String  entityHealthColor     = "#22c55e";
  private volatile boolean entityNameBold   = true;
  private volatile boolean entityNameItalic = false;
  private volatile boolean entityIdBold     = true;
  private volatile boolean entityIdItalic   = false;

  // ── Dev mode ────────────────────────────────────────────────────────────────
  private volatile boolean devMode = false;

  // ── Crop/farming-specific field visibility ──────────────────────────────────
  private volatile boolean showCropName      = true;
  private volatile boolean showGrowthStage   = true;
  private volatile boolean showGrowthPercent = true;
  private volatile boolean showGeneration    = false;  // generation badge hidden by default
  private volatile boolean showGrowthRate    = false;  // growth rate hidden by default
  private volatile boolean showSoilStatus    = true;
  private volatile boolean showFertilizer    = true;

  // ── Auto-width of block hover HUD ───
  private volatile int autoWidthHintLen          = 0;
  /**
   * Both auto-width values are only stored and returned through their accessors; build reads
   * neither of them.
   */
  private volatile int lastAutoWidthAppliedWidth = 0;

  // ── Crop / Farming HUD state ────────────────────────────────────────────────
  private volatile boolean farmingVisible    = false;
  /**
   * Farming text starts as empty raw messages, like the other panels, so a build before any
   * farming setter runs still has a span to send for each label.
   */
  private volatile Message farmingName       = Message.raw("");
  private volatile Message farmingStage      = Message.raw("");
  private volatile Message farmingGeneration = Message.raw("");  // generation badge
  private volatile Message farmingStatus     = Message.raw("");  // status text
  private volatile Message farmingPercent    = Message.raw("");  // growth percent text
  // Water / fertilizer icon visibility
  private volatile boolean showWaterIcon     = false;
  /**
   * These icon flags are separate from the status label's flags, so an icon can be visible while
   * the status label is hidden, or the reverse.
   */
  private volatile boolean showFertilizerIcon = false;

  // ── Root anchor ─────────────────────────────────────────────────────────────
  private volatile Anchor rootAnchor;

  // ── Scale and position preset ───────────────────────────────────────────────
  // scale:        multiplier applied to all anchor sizes and font sizes (1.0 = default)
  // positionName: name of the position preset
  private volatile float  scale        = 1.0f;
  /**
   * build reads scale; positionName is only stored and returned, and build does not read it.
   */
  private volatile String positionName = "default";

  /**
   * Both arguments go straight to the CustomUIHud constructor; no field is set here, so all state
   * starts at the defaults declared above.
   */
  public LookHud(@Nonnull PlayerRef playerRef, @Nonnull String key) {
    super(playerRef, key);
  }

  public boolean isAttached() { return attached; }
  public void setAttached(boolean attached) { this.attached = attached; }

  // ── Block setters ───────────────────────────────────────────────────────────
  public void setName(@Nonnull Message name) { this.blockName = name; }
  public void setItemId(@Nonnull String itemId) { this.itemId = itemId; }
  public void setBlockVisible(boolean visible) { this.blockVisible = visible; }
  public void setEntityVisible(boolean visible) { this.entityVisible = visible; }
  public void setBlockHudEnabled(boolean enabled) { this.blockHudEnabled = enabled; }
  public boolean isBlockHudEnabled() { return blockHudEnabled; }
  public void setEntityHudEnabled(boolean enabled) { this.entityHudEnabled = enabled; }
  public boolean isEntityHudEnabled() { return entityHudEnabled; }
  public void setFarmingHudEnabled(boolean enabled) { this.farmingHudEnabled = enabled; }
  public boolean isFarmingHudEnabled() { return farmingHudEnabled; }
  public void setItemIconVisible(boolean visible) { this.itemIconVisible = visible; }
  public boolean isItemIconVisible() { return itemIconVisible; }
  public void setBlockId(@Nonnull Message id) { this.blockId = id; }
  public void setMetaVisible(boolean visible) { this.metaVisible = visible; }
  public void setBlockState(@Nonnull Message state) { this.blockState = state; }
  public void setBlockOrigin(@Nonnull Message origin) { this.blockOrigin = origin; }
  public void setBlockCategory(@Nonnull Message category) { this.blockCategory = category; }
  public void setModTagVisible(boolean visible) { this.modTagVisible = visible; }
  public void setModTagText(@Nonnull Message text) { this.modTagText = text; }
  public void setModTagColor(@Nonnull String color) { this.modTagColor = color; }

  // ── Entity setters ──────────────────────────────────────────────────────────
  public void setEntityName(@Nonnull Message name) { this.entityName = name; }
  public void setEntityId(@Nonnull Message id) { this.entityId = id; }
  public void setEntityStatus(@Nonnull Message status) { this.entityStatus = status; }
  public void setEntityNameColor(@Nonnull String color) { this.entityNameColor = color; }
  public void setEntityIdColor(@Nonnull String color) { this.entityIdColor = color; }
  public void setEntityStatusColor(@Nonnull String color) { this.entityStatusColor = color; }
  public void setEntityNameBold(boolean bold) { this.entityNameBold = bold; }
  public void setEntityNameItalic(boolean italic) { this.entityNameItalic = italic; }
  public void setEntityIdBold(boolean bold) { this.entityIdBold = bold; }
  public void setEntityIdItalic(boolean italic) { this.entityIdItalic = italic; }

  // ── Color setters ───────────────────────────────────────────────────────────
  public void setNameColor(@Nonnull String color) { this.nameColor = color; }
  public void setIdColor(@Nonnull String color)   { this.idColor = color; }
  public void setOriginColor(@Nonnull String color) { this.originColor = color; }
  public void setCategoryColor(@Nonnull String color) { this.categoryColor = color; }
  public void setModTagBold(boolean bold) { this.modTagBold = bold; }
  public void setModTagItalic(boolean italic) { this.modTagItalic = italic; }

  // ── Per-field setters ────────────────────────────────────────────────────────
  public void setShowBlockName(boolean show)     { this.showBlockName = show; }
  public void setShowBlockId(boolean show)       { this.showBlockId = show; }
  public boolean isShowBlockId()                 { return showBlockId; }
  public void setShowBlockOrigin(boolean show)   { this.showBlockOrigin = show; }
  public boolean isShowBlockOrigin()             { return showBlockOrigin; }
  public void setShowBlockCategory(boolean show) { this.showBlockCategory = show; }
  public boolean isShowBlockCategory()           { return showBlockCategory; }
  public void setShowModTag(boolean show)        { this.showModTag = show; }
  public boolean isShowModTag()                  { return showModTag; }
  public void setShowEntityName(boolean show)    { this.showEntityName = show; }
  public void setShowEntityId(boolean show)      { this.showEntityId = show; }
  public boolean isShowEntityId()                { return showEntityId; }
  public void setShowEntityStatus(boolean show)  { this.showEntityStatus = show; }
  public boolean isShowEntityStatus()            { return showEntityStatus; }
  public void setShowEntityHealth(boolean show)  { this.showEntityHealth = show; }
  public boolean isShowEntityHealth()            { return showEntityHealth; }
  public void setEntityHealthAsBar(boolean asBar) { this.entityHealthAsBar = asBar; }
  public boolean isEntityHealthAsBar()            { return entityHealthAsBar; }
  public void setEntityHealthColor(@Nonnull String color) { this.entityHealthColor = color; }

  // ── Crop/farming field visibility flags ─────────────────────────────────────
  public void setShowCropName(boolean show)      { this.showCropName = show; }
  public boolean isShowCropName()                { return showCropName; }
  public void setShowGrowthStage(boolean show)   { this.showGrowthStage = show; }
  public boolean isShowGrowthStage()             { return showGrowthStage; }
  public void setShowGrowthPercent(boolean show) { this.showGrowthPercent = show; }
  public boolean isShowGrowthPercent()           { return showGrowthPercent; }
  public void setShowGeneration(boolean show)    { this.showGeneration = show; }
  public boolean isShowGeneration()              { return showGeneration; }
  public void setShowGrowthRate(boolean show)    { this.showGrowthRate = show; }
  public boolean isShowGrowthRate()              { return showGrowthRate; }
  public void setShowSoilStatus(boolean show)    { this.showSoilStatus = show; }
  public boolean isShowSoilStatus()              { return showSoilStatus; }
  public void setShowFertilizer(boolean v)       { this.showFertilizer = v; }
  public boolean isShowFertilizer()              { return showFertilizer; }
  public void setDevMode(boolean v)              { this.devMode = v; }
  public boolean isDevMode()                     { return devMode; }
  public int getAutoWidthHintLen()               { return autoWidthHintLen; }
  public void setAutoWidthHintLen(int v)         { this.autoWidthHintLen = v; }
  public int getLastAutoWidthAppliedWidth()      { return lastAutoWidthAppliedWidth; }
  public void setLastAutoWidthAppliedWidth(int v){ this.lastAutoWidthAppliedWidth = v; }

  // ── Crop/farming setters ────────────────────────────────────────────────────
  public void setFarmingVisible(boolean visible)          { this.farmingVisible = visible; }
  public boolean isFarmingVisible()                       { return farmingVisible; }
  public void setFarmingName(@Nonnull Message name)       { this.farmingName = name; }
  public void setFarmingStage(@Nonnull Message stage)     { this.farmingStage = stage; }
  public void setFarmingStatus(@Nonnull Message status)   { this.farmingStatus = status; }
  public void setFarmingPercent(@Nonnull Message percent) { this.farmingPercent = percent; }
  public void setFarmingGeneration(@Nonnull Message gen)  { this.farmingGeneration = gen; }
  // Water / fertilizer icon visibility
  public void setShowWaterIcon(boolean show)      { this.showWaterIcon = show; }
  public boolean isShowWaterIcon()                { return showWaterIcon; }
  public void setShowFertilizerIcon(boolean show) { this.showFertilizerIcon = show; }
  public boolean isShowFertilizerIcon()           { return showFertilizerIcon; }
  /**
   * This color also drives the farming percent label and the growth bar fill, not only entity
   * health.
   */
  public @Nonnull String getEntityHealthColor()   { return entityHealthColor; }

  // ── Font style setters ───────────────────────────────────────────────────────
  public void setNameBold(boolean bold)   { this.nameBold = bold; }
  public void setNameItalic(boolean italic) { this.nameItalic = italic; }
  public void setIdBold(boolean bold)     { this.idBold = bold; }
  public void setIdItalic(boolean italic) { this.idItalic = italic; }

  /**
   * Null is accepted and makes build send no command for the outer anchor; a non-null anchor is
   * sent on every later build.
   */
  public void setRootAnchor(Anchor anchor) { this.rootAnchor = anchor; }

  // ── Scale and position ────────────────────────────────────────────────────────
  public float  getScale()        { return scale; }
  /**
   * No range check here; build clamps the results instead. A scale of 0, a negative scale or NaN
   * gives every anchor dimension 1 and every font size 8, since Math.round of those products is 0
   * or negative.
   */
  public void   setScale(float s) { this.scale = s; }
  public @Nonnull String getPositionName()               { return positionName; }
  public void   setPositionName(@Nonnull String name)    { this.positionName = name; }

  // ── Scale helpers ────────────────────────────────────────────────────────────
  // Min 1 for anchor dimensions; min 8 for font sizes.
  private static int scaleInt(int base, float s) { return Math.max(1, Math.round(base * s)); }
  /**
   * Both helpers round base × s with Math.round (halves round up), then clamp. At scale 1.5, a
   * base 82 height gives 123. At scale 0.5, a base 10 font gives 5, raised to 8. At scale 0.05, a
   * base 8 size gives round(0.4) = 0, raised to 1.
   */
  private static int scaleFont(int base, float s) { return Math.max(8, Math.round(base * s)); }

  /**
   * Emits the full state on every call, not only the fields that changed. The order is: document
   * append, optional outer anchor, scaled anchors and fonts, styles and per-field visibility,
   * panel visibility, then all text spans.
   */
  @Override
  protected void build(@Nonnull UICommandBuilder commandBuilder) {
    // The append comes before any set command, since every later command addresses an element by
    // selector.
    commandBuilder.append(UI_APPEND_PATH);

    if (this.rootAnchor != null) {
      commandBuilder.setObject("#ProbeHudAnchor.Anchor", this.rootAnchor);
    }

    // ── Scaled anchors
    float s = this.scale;

    // Scale is copied into the local s once, so all anchors and font sizes in this build use the
    // same value even if setScale runs during the build. Only sizes and non-zero offsets are
    // scaled; literal 0 offsets stay 0 at any scale.
    commandBuilder.setObject("#BlocchioLookBlockHud.Anchor",       anchorHeight(scaleInt(82, s)));
    commandBuilder.setObject("#BlocchioPanel.Anchor",              anchorLtrh(0, 0, 0, scaleInt(64, s)));
    commandBuilder.setObject("#BlocchioLeftCol.Anchor",            anchorWh(scaleInt(60, s), scaleInt(60, s)));
    // Icon anchors place a 32×32 box at offset 14,14 at scale 1.0. At scale 2.0 it becomes 64×64
    // at 28,28. The entity and farming icons below use the same numbers.
    commandBuilder.setObject("#BlocchioItemIcon.Anchor",           anchorLtwH(scaleInt(14, s), scaleInt(14, s), scaleInt(32, s), scaleInt(32, s)));
    // The mod tag row's left offset of 68 grows with scale, while its top and right stay at 0.
    commandBuilder.setObject("#BlocchioModTagRow.Anchor",          anchorLtrh(scaleInt(68, s), 0, 0, scaleInt(18, s)));

    // The entity and farming panels share a base height of 64, against 82 for the block panel. At
    // scale 0.5 they become 32 and 41.
    commandBuilder.setObject("#BlocchioLookEntityHud.Anchor",      anchorHeight(scaleInt(64, s)));
    commandBuilder.setObject("#BlocchioLookFarmingHud.Anchor",     anchorHeight(scaleInt(64, s)));
    commandBuilder.setObject("#BlocchioEntityLeftCol.Anchor",      anchorWh(scaleInt(60, s), scaleInt(60, s)));
    commandBuilder.setObject("#BlocchioEntityIcon.Anchor",         anchorLtwH(scaleInt(14, s), scaleInt(14, s), scaleInt(32, s), scaleInt(32, s)));
    commandBuilder.setObject("#BlocchioFarmingLeftCol.Anchor",     anchorWh(scaleInt(60, s), scaleInt(60, s)));
    commandBuilder.setObject("#BlocchioFarmingIcon.Anchor",        anchorLtwH(scaleInt(14, s), scaleInt(14, s), scaleInt(32, s), scaleInt(32, s)));
    // Growth bar row: 150×8 at scale 1.0
    commandBuilder.setObject("#BlocchioFarmingGrowthRow.Anchor",   anchorWh(scaleInt(150, s), scaleInt(8, s)));

    // ── Scaled font sizes ─────────────────────────────────────────────────────
    commandBuilder.set("#BlocchioNameLabel.Style.FontSize",                 scaleFont(16, s));
    // Font sizes go through scaleFont. At scale 0.6, the 16 name size becomes round(9.6) = 10,
    // each 12 becomes 7 and is raised to 8, and each 10 becomes 6 and is raised to 8. Small scales
    // therefore flatten the gap between the smaller sizes.
    commandBuilder.set("#BlocchioIdLabel.Style.FontSize",                   scaleFont(12, s));
    commandBuilder.set("#BlocchioStateLabel.Style.FontSize",                scaleFont(12, s));
    commandBuilder.set("#BlocchioOriginLabel.Style.FontSize",               scaleFont(10, s));
    commandBuilder.set("#BlocchioModFullLabel.Style.FontSize",              scaleFont(10, s));
    commandBuilder.set("#BlocchioEntityNameLabel.Style.FontSize",           scaleFont(16, s));
    commandBuilder.set("#BlocchioEntityIdLabel.Style.FontSize",             scaleFont(12, s));
    commandBuilder.set("#BlocchioEntityStatusLabel.Style.FontSize",         scaleFont(12, s));
    commandBuilder.set("#BlocchioFarmingNameLabel.Style.FontSize",         scaleFont(12, s));
    commandBuilder.set("#BlocchioFarmingGenerationLabel.Style.FontSize",   scaleFont(10, s));
    commandBuilder.set("#BlocchioFarmingStatusLabel.Style.FontSize",       scaleFont(12, s));
    commandBuilder.set("#BlocchioFarmingPercentLabel.Style.FontSize",      scaleFont(10, s));

    // Block colors and font styles
    commandBuilder.set("#BlocchioNameLabel.Style.TextColor",        this.nameColor);
    // Name and id labels take color, bold and italic; origin and category take color only. Each
    // label's Visible follows its own show flag, separate from the panel's visibility.
    commandBuilder.set("#BlocchioNameLabel.Style.RenderBold",       this.nameBold);
    commandBuilder.set("#BlocchioNameLabel.Style.RenderItalics",    this.nameItalic);
    commandBuilder.set("#BlocchioNameLabel.Visible", this.showBlockName);
    commandBuilder.set("#BlocchioIdLabel.Style.TextColor",          this.idColor);
    commandBuilder.set("#BlocchioIdLabel.Style.RenderBold",         this.idBold);
    commandBuilder.set("#BlocchioIdLabel.Style.RenderItalics",      this.idItalic);
    commandBuilder.set("#BlocchioIdLabel.Visible", this.showBlockId);
    commandBuilder.set("#BlocchioOriginLabel.Style.TextColor",      this.originColor);
    commandBuilder.set("#BlocchioOriginLabel.Visible", this.showBlockOrigin);
    commandBuilder.set("#BlocchioCategoryLabel.Style.TextColor",    this.categoryColor);
    commandBuilder.set("#BlocchioCategoryLabel.Visible", this.showBlockCategory);
    // The mod label gets no Visible command of its own; its row's visibility is set further down
    // from modTagVisible and showModTag.
    commandBuilder.set("#BlocchioModFullLabel.Style.TextColor",     this.modTagColor);
    commandBuilder.set("#BlocchioModFullLabel.Style.RenderBold",    this.modTagBold);
    commandBuilder.set("#BlocchioModFullLabel.Style.RenderItalics", this.modTagItalic);

    // Entity colors and font styles
    commandBuilder.set("#BlocchioEntityNameLabel.Style.TextColor",        this.entityNameColor);
    // Entity styles mirror the block ones; the farming panel below reuses these entity colors and
    // bold and italic flags.
    commandBuilder.set("#BlocchioEntityNameLabel.Style.RenderBold",       this.entityNameBold);
    commandBuilder.set("#BlocchioEntityNameLabel.Style.RenderItalics",    this.entityNameItalic);
    commandBuilder.set("#BlocchioEntityNameLabel.Visible", this.showEntityName);
    commandBuilder.set("#BlocchioEntityIdLabel.Style.TextColor",          this.entityIdColor);
    commandBuilder.set("#BlocchioEntityIdLabel.Style.RenderBold",         this.entityIdBold);
    commandBuilder.set("#BlocchioEntityIdLabel.Style.RenderItalics",      this.entityIdItalic);
    commandBuilder.set("#BlocchioEntityIdLabel.Visible", this.showEntityId);
    // With showEntityHealth true and entityHealthAsBar false, only the label shows. Setting
    // entityHealthAsBar to true hides the label and shows the bar back. With showEntityHealth
    // false, both stay hidden. The label color and bar fill color are sent in every case.
    commandBuilder.set("#BlocchioEntityHealthLabel.Visible", this.showEntityHealth && !this.entityHealthAsBar);
    commandBuilder.set("#BlocchioEntityHealthLabel.Style.TextColor", this.entityHealthColor);
    commandBuilder.set("#BlocchioEntityHealthBarFill.Background.Color", this.entityHealthColor);
    commandBuilder.set("#BlocchioEntityStatusLabel.Style.TextColor",      this.entityStatusColor);
    commandBuilder.set("#BlocchioEntityStatusLabel.Visible", this.showEntityStatus);
    commandBuilder.set("#BlocchioEntityHealthBarBack.Visible", this.showEntityHealth && this.entityHealthAsBar);

    // Top-level visibility: respect both show flags AND HUD enable/disable flags
    commandBuilder.set("#BlocchioLookBlockHud.Visible",  this.blockVisible  && this.blockHudEnabled);
    commandBuilder.set("#BlocchioLookEntityHud.Visible", this.entityVisible && this.entityHudEnabled);

    // Farming HUD visibility
    commandBuilder.set("#BlocchioLookFarmingHud.Visible", this.farmingVisible && this.farmingHudEnabled);
    // The farming panel has no style fields of its own. Its name borrows the entity name color,
    // bold and italic; generation takes the mod tag color; status takes the entity status color;
    // percent and the growth bar fill take the entity health color. Those setters therefore
    // restyle this panel too.
    commandBuilder.set("#BlocchioFarmingNameLabel.TextSpans", this.farmingName);
    commandBuilder.set("#BlocchioFarmingNameLabel.Visible", this.showCropName);
    commandBuilder.set("#BlocchioFarmingNameLabel.Style.TextColor", this.entityNameColor);
    commandBuilder.set("#BlocchioFarmingNameLabel.Style.RenderBold", this.entityNameBold);
    commandBuilder.set("#BlocchioFarmingNameLabel.Style.RenderItalics", this.entityNameItalic);
    commandBuilder.set("#BlocchioFarmingGenerationLabel.TextSpans", this.farmingGeneration);
    commandBuilder.set("#BlocchioFarmingGenerationLabel.Style.TextColor", this.modTagColor);
    commandBuilder.set("#BlocchioFarmingGenerationLabel.Visible", this.showGeneration);
    commandBuilder.set("#BlocchioFarmingWaterIcon.Visible", this.showWaterIcon);
    commandBuilder.set("#BlocchioFarmingFertilizerIcon.Visible", this.showFertilizerIcon);
    commandBuilder.set("#BlocchioFarmingStatusLabel.TextSpans", this.farmingStatus);
    // Whatever soil or fertilizer wording the status shows comes from farmingStatus as the caller
    // set it; build only uses the two flags below to show or hide the label.
    commandBuilder.set("#BlocchioFarmingStatusLabel.Style.TextColor", this.entityStatusColor);
    // Status row shown when either soil status or fertilizer display is enabled
    commandBuilder.set("#BlocchioFarmingStatusLabel.Visible", this.showSoilStatus || this.showFertilizer);
    commandBuilder.set("#BlocchioFarmingPercentLabel.TextSpans", this.farmingPercent);
    commandBuilder.set("#BlocchioFarmingPercentLabel.Style.TextColor", this.entityHealthColor);
    commandBuilder.set("#BlocchioFarmingPercentLabel.Visible", this.showGrowthPercent);
    // Whole growth bar row: hidden when showGrowthStage=false
    commandBuilder.set("#BlocchioFarmingGrowthRow.Visible", this.showGrowthStage);
    commandBuilder.set("#BlocchioFarmingGrowthBarFill.Background.Color", this.entityHealthColor);

    // Item icon
    commandBuilder.set("#BlocchioItemIcon.Visible", this.itemIconVisible);
    // A null or empty id sends no ItemId command; the Visible command above does not depend on the
    // id.
    if (this.itemId != null && !this.itemId.isEmpty()) {
      commandBuilder.set("#BlocchioItemIcon.ItemId", this.itemId);
    }

    // Block text spans are sent on every build, whether or not the block panel is visible.
    commandBuilder.set("#BlocchioNameLabel.TextSpans", this.blockName);
    commandBuilder.set("#BlocchioIdLabel.TextSpans", this.blockId);
    // metaVisible hides or shows the meta column as a whole; the state, origin and category spans
    // are still sent when it is false.
    commandBuilder.set("#BlocchioMetaCol.Visible", this.metaVisible);
    commandBuilder.set("#BlocchioStateLabel.TextSpans", this.blockState);
    commandBuilder.set("#BlocchioOriginLabel.TextSpans", this.blockOrigin);
    commandBuilder.set("#BlocchioCategoryLabel.TextSpans", this.blockCategory);
    // The row needs both the data flag and the show flag. For example, a block with modTagVisible
    // true but showModTag false keeps the row hidden.
    commandBuilder.set("#BlocchioModTagRow.Visible", this.modTagVisible && this.showModTag);
    commandBuilder.set("#BlocchioModFullLabel.TextSpans", this.modTagText);
    commandBuilder.set("#BlocchioDevRow.Visible", false);
    commandBuilder.set("#BlocchioDevHeaderLabel.TextSpans", Message.raw(""));
    commandBuilder.set("#BlocchioDevPosLabel.TextSpans",    Message.raw(""));
    commandBuilder.set("#BlocchioDevIdLabel.TextSpans",     Message.raw(""));
    commandBuilder.set("#BlocchioDevRotIdxLabel.TextSpans", Message.raw(""));
    commandBuilder.set("#BlocchioDevYawLabel.TextSpans",    Message.raw(""));
    commandBuilder.set("#BlocchioDevPitchLabel.TextSpans",  Message.raw(""));
    commandBuilder.set("#BlocchioDevRollLabel.TextSpans",   Message.raw(""));

    // Entity spans are sent the same way as the block spans, regardless of entityVisible and
    // entityHudEnabled.
    commandBuilder.set("#BlocchioEntityNameLabel.TextSpans", this.entityName);
    commandBuilder.set("#BlocchioEntityIdLabel.TextSpans", this.entityId);
    commandBuilder.set("#BlocchioEntityStatusLabel.TextSpans", this.entityStatus);
  }

  // ── Anchor builder helpers ────────────────────────────────────────────────────
  private static Anchor anchorHeight(int height) {
    // Each helper builds a fresh Anchor per call, so no instance is shared between elements that
    // use the same sizes. Only the listed sides are set; the rest stay as a new Anchor has them.
    Anchor a = new Anchor(); a.setHeight(Value.of(height)); return a;
  }
  private static Anchor anchorWh(int width, int height) {
    Anchor a = new Anchor(); a.setWidth(Value.of(width)); a.setHeight(Value.of(height)); return a;
  }
  /**
   * Sets left, top, right and height but no width.
   */
  private static Anchor anchorLtrh(int left, int top, int right, int height) {
    Anchor a = new Anchor(); a.setLeft(Value.of(left)); a.setTop(Value.of(top)); a.setRight(Value.of(right)); a.setHeight(Value.of(height)); return a;
  }
  /**
   * Sets left, top, width and height, with no right.
   */
  private static Anchor anchorLtwH(int left, int top, int width, int height) {
    Anchor a = new Anchor(); a.setLeft(Value.of(left)); a.setTop(Value.of(top)); a.setWidth(Value.of(width)); a.setHeight(Value.of(height)); return a;
  }
}
