/*
 * Drives a per-player settings page for a look-at HUD that shows block and entity details. The
 * constructor copies the service's current settings snapshot into page fields. build renders the
 * page template from those fields and binds its events. Each decoded event then edits the fields:
 * a LivePreview action only redraws the sample preview, while Apply writes every field back to the
 * service and refreshes the page. Every action is first offered to BlocchioConfigActionHandler,
 * and the package-private handle methods reset, close, open the layout editor, switch tabs or
 * collapse sections, each resending just the widgets it changes.
 */
package org.quarilor.plugin.gui;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.protocol.packets.interface_.CustomPageLifetime;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.entity.entities.player.pages.InteractiveCustomUIPage;
import com.hypixel.hytale.server.core.ui.DropdownEntryInfo;
import com.hypixel.hytale.server.core.ui.LocalizableString;
import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.ui.builder.UIEventBuilder;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.concurrent.ScheduledFuture;

import javax.annotation.Nonnull;

import org.quarilor.plugin.gui.ui.BlocchioConfigBindings;
import org.quarilor.plugin.gui.ui.BlocchioUiUtil;
import org.quarilor.plugin.gui.ui.UiTemplateLoader;
import org.quarilor.plugin.hud.LookHudService;

/**
 * Page typed on EditorData, so each client event arrives already decoded into that class by the
 * codec passed to the superclass. The fields below are a working copy of the player's settings.
 * From this page the service is written only in the Apply branch and in handleReset.
 */
public class BlocchioConfigGui extends InteractiveCustomUIPage<BlocchioConfigGui.EditorData> {
  /**
   * Source of the initial snapshot and of the slider range limits, and the target of every write
   * made on Apply or reset; the same instance is handed to the layout editor page.
   */
  private final LookHudService service;
  /**
   * Master on/off switch for the HUD; it also decides whether the whole preview is visible, and
   * during Apply it is pushed to the service after every other setting.
   */
  private boolean hudEnabled;
  private boolean autoWidthEnabled;

  private volatile long pendingHudEnabledSeq = 0L;
  private volatile ScheduledFuture<?> pendingHudEnabledTask;

  /**
   * Preset key chosen in the position dropdown, such as top_left; it reaches the service only
   * while custom layout is off.
   */
  private String position;
  /**
   * Size preset key from the dropdown (small, medium or large); BlocchioUiUtil.scaleForSize turns
   * it into the factor used for every preview dimension and font size.
   */
  private String size;
  /**
   * When true, applyLayoutModeUi hides the position preset row and shows the layout editor row
   * instead.
   */
  private boolean customLayoutEnabled;
  /**
   * Look-up distances for blocks and entities, shown on sliders whose bounds come from the
   * service; only the Apply branch copies new values from events.
   */
  private int blockRange;
  private int entityRange;
  /**
   * Colour strings are passed to the UI unchanged, into a picker's Color and a preview label's
   * TextColor.
   */
  private String nameColor;
  private String idColor;
  private String originColor;
  private boolean blockHudEnabled;
  private boolean entityHudEnabled;
  private boolean farmingHudEnabled;
  /**
   * Per-line visibility flags; in the preview each one drives the Visible property of one label.
   */
  private boolean showBlockId;
  private boolean showEntityId;
  private boolean showBlockOrigin;
  private boolean showBlockCategory;
  private boolean showEntityStatus;
  private boolean showEntityHealth;
  /**
   * Boolean form of the health display choice, used by the preview and sent to the service; the
   * constructor, reset and Apply keep it in step with entityHealthDisplay.
   */
  private boolean entityHealthAsBar;
  /**
   * Replaced by #22c55e when the snapshot gives null or an empty string, both at construction and
   * on reset.
   */
  private String entityHealthColor;
  private String categoryColor;
  private boolean modTagEnabled;
  private String modTagColor;
  /**
   * Mod tag bold and italic are taken from events only in the LivePreview branch, so Apply sends
   * whatever the last preview, reset or construction left here.
   */
  private boolean modTagBold;
  private boolean modTagItalic;
  /**
   * Entity label colours and styles go to the service together through updateEntityTextStyle.
   */
  private String entityNameColor;
  private String entityIdColor;
  private String entityStatusColor;
  private boolean entityNameBold;
  private boolean entityNameItalic;
  private boolean entityIdBold;
  private boolean entityIdItalic;
  /**
   * Block name and id styles; unlike the entity and mod tag styles, these four flags are copied
   * from any event that carries them, before the action is examined.
   */
  private boolean nameBold;
  private boolean nameItalic;
  private boolean idBold;
  private boolean idItalic;
  /**
   * Collapse state of each style section, all open by default and reopened on reset; these are
   * view-only and are never sent to the service.
   */
  private boolean nameSectionOpen = true;
  private boolean idSectionOpen = true;
  private boolean originSectionOpen = true;
  private boolean categorySectionOpen = true;
  private boolean modTagSectionOpen = true;
  private boolean entityNameSectionOpen = true;
  private boolean entityIdSectionOpen = true;
  private boolean entityHealthSectionOpen = true;
  private boolean entityStatusSectionOpen = true;
  /**
   * Raw dropdown value; it may differ in case or spacing from the two keys, which
   * applyEntityHealthDropdown normalises when showing it.
   */
  private String entityHealthDisplay = "bar"; // "numeric" , "bar" - default "bar"
  /**
   * Selects which tab's contents applySectionVisibility shows; handleReset leaves it unchanged.
   */
  private String currentTab = "general"; // "general", "block" or "entity"

  /**
   * Full render when the page opens: loads the template, sets slider bounds before their values,
   * copies every field into its widget, runs the shared apply helpers and finally registers event
   * bindings through BlocchioConfigBindings.
   */
  @Override
  public void build(@Nonnull Ref<EntityStore> ref, @Nonnull UICommandBuilder cmd,
                    @Nonnull UIEventBuilder events, @Nonnull Store<EntityStore> store) {
    // The template is applied first; every later set call addresses one of its elements by #
    // selector.
    UiTemplateLoader.applyTemplate(cmd, "Pages/Blocchio_Config.ui");
    // Bounds are read from the service rather than from fields and are sent only here; handleReset
    // resends slider values but not their Min and Max.
    LookHudService.RangeLimits limits = service.getRangeLimits();
    cmd.set("#BlockRangeSlider.Min", limits.blockMin());
    cmd.set("#BlockRangeSlider.Max", limits.blockMax());
    cmd.set("#EntityRangeSlider.Min", limits.entityMin());
    cmd.set("#EntityRangeSlider.Max", limits.entityMax());
    // Range values are sent as stored; this class does not clamp them to the limits above.
    cmd.set("#BlockRangeSlider.Value", blockRange);
    cmd.set("#EntityRangeSlider.Value", entityRange);
    cmd.set("#HudEnabledCheckBox.Value", hudEnabled);
    cmd.set("#AutoWidthCheckBox.Value", autoWidthEnabled);
    cmd.set("#NameColorPicker.Color", nameColor);
    cmd.set("#IdColorPicker.Color", idColor);
    cmd.set("#OriginColorPicker.Color", originColor);
    cmd.set("#BlockHudEnabledCheckBox.Value", blockHudEnabled);
    cmd.set("#EntityHudEnabledCheckBox.Value", entityHudEnabled);
    cmd.set("#FarmingHudEnabledCheckBox.Value", farmingHudEnabled);
    cmd.set("#ShowBlockIdCheckBox.Value", showBlockId);
    cmd.set("#ShowEntityIdCheckBox.Value", showEntityId);
    cmd.set("#ShowBlockOriginCheckBox.Value", showBlockOrigin);
    cmd.set("#ShowBlockCategoryCheckBox.Value", showBlockCategory);
    cmd.set("#ShowEntityStatusCheckBox.Value", showEntityStatus);
    cmd.set("#ShowEntityHealthCheckBox.Value", showEntityHealth);
    cmd.set("#EntityHealthColorPicker.Color", entityHealthColor);
    cmd.set("#CategoryColorPicker.Color", categoryColor);
    cmd.set("#ModTagEnabledCheckBox.Value", modTagEnabled);
    cmd.set("#ModTagColorPicker.Color", modTagColor);
    cmd.set("#ModTagBoldRowCheckBox.Value", modTagBold);
    cmd.set("#ModTagItalicRowCheckBox.Value", modTagItalic);
    cmd.set("#EntityNameColorPicker.Color", entityNameColor);
    cmd.set("#EntityNameBoldRowCheckBox.Value", entityNameBold);
    cmd.set("#EntityNameItalicRowCheckBox.Value", entityNameItalic);
    cmd.set("#EntityIdColorPicker.Color", entityIdColor);
    cmd.set("#EntityIdBoldRowCheckBox.Value", entityIdBold);
    cmd.set("#EntityIdItalicRowCheckBox.Value", entityIdItalic);
    cmd.set("#EntityStatusColorPicker.Color", entityStatusColor);
    cmd.set("#NameBoldRowCheckBox.Value", nameBold);
    cmd.set("#NameItalicRowCheckBox.Value", nameItalic);
    cmd.set("#IdBoldRowCheckBox.Value", idBold);
    cmd.set("#IdItalicRowCheckBox.Value", idItalic);
    // These helpers are shared with Apply and handleReset, so all three paths render dropdowns,
    // layout rows, preview and tab state the same way.
    applyPositionDropdown(cmd);
    applySizeDropdown(cmd);
    applyEntityHealthDropdown(cmd);
    applyLayoutModeUi(cmd);
    applyPreview(cmd);
    applySectionVisibility(cmd);
    // Bindings are registered after all values are set, as the last step of the build.
    BlocchioConfigBindings.bind(events);
  }

  /**
   * Handles one decoded event. Colours and block name/id bold/italic are copied from any event
   * that carries them, even one without an action. The action, if any, is then offered to
   * BlocchioConfigActionHandler and, when not consumed, matched exactly against Apply and
   * LivePreview. Any other action name has no effect beyond the copies already made.
   */
  @Override
  public void handleDataEvent(@Nonnull Ref<EntityStore> ref, @Nonnull Store<EntityStore> store, @Nonnull EditorData data) {
    // The superclass call runs before any field of this page is changed.
    super.handleDataEvent(ref, store, data);
    boolean changedStyle = false;
    // Copied regardless of action, so a colour or name/id style change is kept even when the
    // action is later consumed by the separate handler.
    if (data.nameColor != null) { nameColor = data.nameColor; changedStyle = true; }
    if (data.idColor != null) { idColor = data.idColor; changedStyle = true; }
    if (data.originColor != null) { originColor = data.originColor; changedStyle = true; }
    if (data.categoryColor != null) { categoryColor = data.categoryColor; changedStyle = true; }
    if (data.modTagColor != null) { modTagColor = data.modTagColor; changedStyle = true; }
    if (data.entityNameColor != null) { entityNameColor = data.entityNameColor; changedStyle = true; }
    if (data.entityIdColor != null) { entityIdColor = data.entityIdColor; changedStyle = true; }
    if (data.entityStatusColor != null) { entityStatusColor = data.entityStatusColor; changedStyle = true; }
    if (data.entityHealthColor != null) { entityHealthColor = data.entityHealthColor; changedStyle = true; }
    if (data.nameBold != null) { nameBold = data.nameBold; changedStyle = true; }
    if (data.nameItalic != null) { nameItalic = data.nameItalic; changedStyle = true; }
    if (data.idBold != null) { idBold = data.idBold; changedStyle = true; }
    if (data.idItalic != null) { idItalic = data.idItalic; changedStyle = true; }
    // Events without an action stop after the style copies and send no update, so a picker change
    // appears in the preview only at the next redraw.
    if (data.action != null) {
      // A true result means the separate handler consumed the action; the Apply and LivePreview
      // branches are then skipped.
      if (BlocchioConfigActionHandler.handle(this, data)) {
        return;
      }
      // Apply merges every field the event carries, then pushes the full working copy to the
      // service. Fields absent from the event keep their current value, so a partial payload still
      // sends a complete configuration.
      if (data.action.equals("Apply")) {
        if (data.hudEnabled != null) hudEnabled = data.hudEnabled;
        if (data.autoWidthEnabled != null) autoWidthEnabled = data.autoWidthEnabled;
        if (data.position != null) position = data.position;
        if (data.size != null) size = data.size;
        if (data.customLayoutEnabled != null) customLayoutEnabled = data.customLayoutEnabled;
        if (data.blockRange != null) blockRange = data.blockRange;
        if (data.entityRange != null) entityRange = data.entityRange;
        if (data.blockHudEnabled != null) blockHudEnabled = data.blockHudEnabled;
        if (data.entityHudEnabled != null) entityHudEnabled = data.entityHudEnabled;
        if (data.farmingHudEnabled != null) farmingHudEnabled = data.farmingHudEnabled;
        if (data.showBlockId != null) showBlockId = data.showBlockId;
        if (data.showEntityId != null) showEntityId = data.showEntityId;
        if (data.showBlockOrigin != null) showBlockOrigin = data.showBlockOrigin;
        if (data.showBlockCategory != null) showBlockCategory = data.showBlockCategory;
        if (data.showEntityStatus != null) showEntityStatus = data.showEntityStatus;
        if (data.showEntityHealth != null) showEntityHealth = data.showEntityHealth;
        // The raw value is stored as sent, while a trimmed, lower-cased copy decides the boolean:
        // " Bar " gives bar and true, "numeric" gives false, and any other text also gives false.
        if (data.entityHealthDisplay != null) {
          entityHealthDisplay = data.entityHealthDisplay;
          String v = data.entityHealthDisplay.trim().toLowerCase();
          entityHealthAsBar = v.equals("bar");
        }
        if (data.entityHealthColor != null) entityHealthColor = data.entityHealthColor;
        if (data.categoryColor != null) categoryColor = data.categoryColor;
        if (data.modTagColor != null) modTagColor = data.modTagColor;
        if (data.entityNameColor != null) entityNameColor = data.entityNameColor;
        if (data.entityIdColor != null) entityIdColor = data.entityIdColor;
        if (data.entityStatusColor != null) entityStatusColor = data.entityStatusColor;
        if (data.modTagEnabled != null) modTagEnabled = data.modTagEnabled;
        // The preset position is sent only after custom layout is switched off; while custom
        // layout is on, the service's position is left untouched.
        if (customLayoutEnabled) {
          service.setCustomLayoutEnabled(playerRef, true);
        } else {
          service.setCustomLayoutEnabled(playerRef, false);
          service.updatePosition(playerRef, position);
        }
        // Each setting goes through its own service call in a fixed order, with the enabled flag
        // sent last after all style and range updates.
        service.updateAutoWidthEnabled(playerRef, autoWidthEnabled);
        service.updateSizePreset(playerRef, size);
        service.updateBlockRange(playerRef, blockRange);
        service.updateEntityRange(playerRef, entityRange);
        service.updateBlockHudEnabled(playerRef, blockHudEnabled);
        service.updateEntityHudEnabled(playerRef, entityHudEnabled);
        service.updateFarmingHudEnabled(playerRef, farmingHudEnabled);
        service.updateShowBlockId(playerRef, showBlockId);
        service.updateShowEntityId(playerRef, showEntityId);
        service.updateShowBlockOrigin(playerRef, showBlockOrigin);
        service.updateShowBlockCategory(playerRef, showBlockCategory);
        service.updateShowEntityStatus(playerRef, showEntityStatus);
        service.updateShowEntityHealth(playerRef, showEntityHealth);
        service.updateEntityHealthAsBar(playerRef, entityHealthAsBar);
        service.updateEntityHealthColor(playerRef, entityHealthColor);
        // Block name and id bold/italic reach the service only through this call, together with
        // the three block colours.
        service.updateTextStyle(playerRef, nameColor, idColor, originColor, nameBold, nameItalic, idBold, idItalic);
        service.updateBlockExtraStyle(playerRef, categoryColor);
        service.updateModTagStyle(playerRef, modTagEnabled, modTagColor, modTagBold, modTagItalic);
        service.updateEntityTextStyle(
            playerRef,
            entityNameColor,
            entityIdColor,
            entityStatusColor,
            entityNameBold,
            entityNameItalic,
            entityIdBold,
            entityIdItalic
        );
        service.setEnabled(playerRef, hudEnabled);
        // Refresh after saving: the helpers resend dropdowns, layout rows, preview and tab state,
        // while individual checkbox, slider and picker values are not resent.
        UICommandBuilder cmd = new UICommandBuilder();
        applyPositionDropdown(cmd);
        applySizeDropdown(cmd);
        applyEntityHealthDropdown(cmd);
        applyLayoutModeUi(cmd);
        applyPreview(cmd);
        applySectionVisibility(cmd);
        sendUpdate(cmd, null, false);
      } else if (data.action.equals("LivePreview")) {
        if (data.hudEnabled != null) hudEnabled = data.hudEnabled;
        if (data.autoWidthEnabled != null) autoWidthEnabled = data.autoWidthEnabled;
        if (data.position != null) position = data.position;
        if (data.size != null) size = data.size;
        if (data.customLayoutEnabled != null) customLayoutEnabled = data.customLayoutEnabled;
        if (data.blockHudEnabled != null) blockHudEnabled = data.blockHudEnabled;
        if (data.entityHudEnabled != null) entityHudEnabled = data.entityHudEnabled;
        if (data.farmingHudEnabled != null) farmingHudEnabled = data.farmingHudEnabled;
        if (data.showBlockId != null) showBlockId = data.showBlockId;
        if (data.showEntityId != null) showEntityId = data.showEntityId;
        if (data.showBlockOrigin != null) showBlockOrigin = data.showBlockOrigin;
        if (data.showBlockCategory != null) showBlockCategory = data.showBlockCategory;
        if (data.showEntityStatus != null) showEntityStatus = data.showEntityStatus;
        if (data.modTagEnabled != null) modTagEnabled = data.modTagEnabled;
        if (data.modTagBold != null) modTagBold = data.modTagBold;
        if (data.modTagItalic != null) modTagItalic = data.modTagItalic;
        if (data.entityNameBold != null) entityNameBold = data.entityNameBold;
        if (data.entityNameItalic != null) entityNameItalic = data.entityNameItalic;
        if (data.entityIdBold != null) entityIdBold = data.entityIdBold;
        if (data.entityIdItalic != null) entityIdItalic = data.entityIdItalic;
        if (data.nameBold != null) nameBold = data.nameBold;
        if (data.nameItalic != null) nameItalic = data.nameItalic;
        if (data.idBold != null) idBold = data.idBold;
        if (data.idItalic != null) idItalic = data.idItalic;
        // Only the health colour, layout rows and preview are rebuilt; dropdowns and tab state
        // stay as the client has them.
        UICommandBuilder cmd = new UICommandBuilder();
        cmd.set("#BlocchioEntityHealthLabel.Style.TextColor", entityHealthColor);
        cmd.set("#BlocchioEntityHealthBarFill.Background.Color", entityHealthColor);
        applyLayoutModeUi(cmd);
        applyPreview(cmd);
        sendUpdate(cmd, null, false);
      }
    }
  }
  /**
   * Restores defaults: the service resets first, then the enabled flag and snapshot are re-read
   * exactly as the constructor does, every section is reopened, and all widget values are resent
   * together with the helper-driven parts. Slider bounds, the current tab and the event bindings
   * are left as build set them.
   */
  void handleReset() {
    // The reset runs in the service before any read, so the snapshot read next already holds the
    // defaults.
    service.resetToDefaults(playerRef);
    hudEnabled = service.isEnabled(playerRef);
    LookHudService.StyleSnapshot snapshot = service.getStyleSnapshot(playerRef);
    position = snapshot.position();
    size = snapshot.size();
    customLayoutEnabled = snapshot.customLayoutEnabled();
    autoWidthEnabled = snapshot.autoWidthEnabled();
    blockRange = snapshot.blockRange();
    entityRange = snapshot.entityRange();
    blockHudEnabled = snapshot.blockHudEnabled();
    entityHudEnabled = snapshot.entityHudEnabled();
    farmingHudEnabled = snapshot.farmingHudEnabled();
    showBlockId = snapshot.showBlockId();
    showEntityId = snapshot.showEntityId();
    showBlockOrigin = snapshot.showBlockOrigin();
    showBlockCategory = snapshot.showBlockCategory();
    showEntityStatus = snapshot.showEntityStatus();
    showEntityHealth = snapshot.showEntityHealth();
    entityHealthAsBar = snapshot.entityHealthAsBar();
    entityHealthColor = snapshot.entityHealthColor();
    // Same fallback as the constructor, so an empty stored colour still gives the picker and
    // preview a usable value.
    if (entityHealthColor == null || entityHealthColor.isEmpty()) {
      entityHealthColor = "#22c55e";
    }
    nameColor = snapshot.nameColor();
    idColor = snapshot.idColor();
    originColor = snapshot.originColor();
    categoryColor = snapshot.categoryColor();
    modTagEnabled = snapshot.modTagEnabled();
    modTagColor = snapshot.modTagColor();
    modTagBold = snapshot.modTagBold();
    modTagItalic = snapshot.modTagItalic();
    entityNameColor = snapshot.entityNameColor();
    entityIdColor = snapshot.entityIdColor();
    entityStatusColor = snapshot.entityStatusColor();
    entityNameBold = snapshot.entityNameBold();
    entityNameItalic = snapshot.entityNameItalic();
    entityIdBold = snapshot.entityIdBold();
    entityIdItalic = snapshot.entityIdItalic();
    nameBold = snapshot.nameBold();
    nameItalic = snapshot.nameItalic();
    idBold = snapshot.idBold();
    idItalic = snapshot.idItalic();
    nameSectionOpen = true;
    idSectionOpen = true;
    originSectionOpen = true;
    categorySectionOpen = true;
    modTagSectionOpen = true;
    entityNameSectionOpen = true;
    entityIdSectionOpen = true;
    entityHealthSectionOpen = true;
    entityStatusSectionOpen = true;
    // Rebuilds the string form from the boolean so the dropdown shows the reset choice.
    if (entityHealthAsBar) {
      entityHealthDisplay = "bar";
    } else {
      entityHealthDisplay = "numeric";
    }
    // Mirrors the value block of build, without the slider Min and Max.
    UICommandBuilder cmd = new UICommandBuilder();
    cmd.set("#BlockRangeSlider.Value", blockRange);
    cmd.set("#EntityRangeSlider.Value", entityRange);
    cmd.set("#HudEnabledCheckBox.Value", hudEnabled);
    cmd.set("#AutoWidthCheckBox.Value", autoWidthEnabled);
    cmd.set("#NameColorPicker.Color", nameColor);
    cmd.set("#IdColorPicker.Color", idColor);
    cmd.set("#OriginColorPicker.Color", originColor);
    cmd.set("#BlockHudEnabledCheckBox.Value", blockHudEnabled);
    cmd.set("#EntityHudEnabledCheckBox.Value", entityHudEnabled);
    cmd.set("#FarmingHudEnabledCheckBox.Value", farmingHudEnabled);
    cmd.set("#ShowBlockIdCheckBox.Value", showBlockId);
    cmd.set("#ShowEntityIdCheckBox.Value", showEntityId);
    cmd.set("#ShowBlockOriginCheckBox.Value", showBlockOrigin);
    cmd.set("#ShowBlockCategoryCheckBox.Value", showBlockCategory);
    cmd.set("#ShowEntityStatusCheckBox.Value", showEntityStatus);
    cmd.set("#ShowEntityHealthCheckBox.Value", showEntityHealth);
    cmd.set("#EntityHealthColorPicker.Color", entityHealthColor);
    cmd.set("#CategoryColorPicker.Color", categoryColor);
    cmd.set("#ModTagEnabledCheckBox.Value", modTagEnabled);
    cmd.set("#ModTagColorPicker.Color", modTagColor);
    cmd.set("#ModTagBoldRowCheckBox.Value", modTagBold);
    cmd.set("#ModTagItalicRowCheckBox.Value", modTagItalic);
    cmd.set("#EntityNameColorPicker.Color", entityNameColor);
    cmd.set("#EntityNameBoldRowCheckBox.Value", entityNameBold);
    cmd.set("#EntityNameItalicRowCheckBox.Value", entityNameItalic);
    cmd.set("#EntityIdColorPicker.Color", entityIdColor);
    cmd.set("#EntityIdBoldRowCheckBox.Value", entityIdBold);
    cmd.set("#EntityIdItalicRowCheckBox.Value", entityIdItalic);
    cmd.set("#EntityStatusColorPicker.Color", entityStatusColor);
    cmd.set("#NameBoldRowCheckBox.Value", nameBold);
    cmd.set("#NameItalicRowCheckBox.Value", nameItalic);
    cmd.set("#IdBoldRowCheckBox.Value", idBold);
    cmd.set("#IdItalicRowCheckBox.Value", idItalic);
    applyPositionDropdown(cmd);
    applySizeDropdown(cmd);
    applyEntityHealthDropdown(cmd);
    applyLayoutModeUi(cmd);
    applyPreview(cmd);
    applySectionVisibility(cmd);
    sendUpdate(cmd, null, false);
  }

  /**
   * Closes the page without any service call, so edits not yet applied are dropped.
   */
  void handleCloseAction() {
    close();
  }

  /**
   * Opens the layout editor page for the same player and service. The reference is checked here
   * and again inside the task, because the task runs later and the player's entity may no longer
   * be valid by then.
   */
  void handleOpenLayoutEditor() {
    Ref<EntityStore> ref = playerRef.getReference();
    if (ref == null || !ref.isValid()) {
      return;
    }
    Store<EntityStore> store = ref.getStore();
    // The page change is queued with world.execute, so the store and the Player component are read
    // only when the world runs that task.
    World world = store.getExternalData().getWorld();
    world
        .execute(
            () -> {
              if (!ref.isValid()) {
                return;
              }
              // Without a Player component there is no page manager to use, so the task does
              // nothing.
              Player player = store.getComponent(ref, Player.getComponentType());
              if (player == null) {
                return;
              }
              player
                  .getPageManager()
                  .openCustomPage(
                      ref,
                      store,
                      new BlocchioLayoutEditorGui(
                          playerRef, service));
            });
  }

  /**
   * Switches the visible tab; any value other than general, block or entity hides all three tab
   * contents and shows every dimmed icon.
   */
  void handleTab(@Nonnull String tab) {
    currentTab = tab;
    UICommandBuilder cmd = new UICommandBuilder();
    applySectionVisibility(cmd);
    sendUpdate(cmd, null, false);
  }

  /**
   * Each toggle flips one section flag and resends only section and tab visibility, leaving every
   * setting unchanged.
   */
  void handleToggleName() {
    nameSectionOpen = !nameSectionOpen;
    UICommandBuilder cmd = new UICommandBuilder();
    applySectionVisibility(cmd);
    sendUpdate(cmd, null, false);
  }

  void handleToggleId() {
    idSectionOpen = !idSectionOpen;
    UICommandBuilder cmd = new UICommandBuilder();
    applySectionVisibility(cmd);
    sendUpdate(cmd, null, false);
  }

  void handleToggleOrigin() {
    originSectionOpen = !originSectionOpen;
    UICommandBuilder cmd = new UICommandBuilder();
    applySectionVisibility(cmd);
    sendUpdate(cmd, null, false);
  }

  void handleToggleCategory() {
    categorySectionOpen = !categorySectionOpen;
    UICommandBuilder cmd = new UICommandBuilder();
    applySectionVisibility(cmd);
    sendUpdate(cmd, null, false);
  }

  void handleToggleModTag() {
    modTagSectionOpen = !modTagSectionOpen;
    UICommandBuilder cmd = new UICommandBuilder();
    applySectionVisibility(cmd);
    sendUpdate(cmd, null, false);
  }

  void handleToggleEntityName() {
    entityNameSectionOpen = !entityNameSectionOpen;
    UICommandBuilder cmd = new UICommandBuilder();
    applySectionVisibility(cmd);
    sendUpdate(cmd, null, false);
  }

  void handleToggleEntityId() {
    entityIdSectionOpen = !entityIdSectionOpen;
    UICommandBuilder cmd = new UICommandBuilder();
    applySectionVisibility(cmd);
    sendUpdate(cmd, null, false);
  }

  void handleToggleEntityHealth() {
    entityHealthSectionOpen = !entityHealthSectionOpen;
    UICommandBuilder cmd = new UICommandBuilder();
    applySectionVisibility(cmd);
    sendUpdate(cmd, null, false);
  }

  void handleToggleEntityStatus() {
    entityStatusSectionOpen = !entityStatusSectionOpen;
    UICommandBuilder cmd = new UICommandBuilder();
    applySectionVisibility(cmd);
    sendUpdate(cmd, null, false);
  }

  /**
   * Loads the working copy from the service once; edits made on the page stay local until Apply.
   * EditorData.CODEC is given to the superclass so that incoming events are decoded into
   * EditorData.
   */
  public BlocchioConfigGui(@Nonnull PlayerRef playerRef, @Nonnull LookHudService service) {
    super(playerRef, CustomPageLifetime.CanDismiss, EditorData.CODEC);
    this.service = service;
    this.hudEnabled = service.isEnabled(playerRef);
    LookHudService.StyleSnapshot snapshot = service.getStyleSnapshot(playerRef);
    this.position = snapshot.position();
    this.size = snapshot.size();
    this.autoWidthEnabled = snapshot.autoWidthEnabled();
    this.customLayoutEnabled = snapshot.customLayoutEnabled();
    this.blockRange = snapshot.blockRange();
    this.entityRange = snapshot.entityRange();
    this.blockHudEnabled = snapshot.blockHudEnabled();
    this.entityHudEnabled = snapshot.entityHudEnabled();
    this.farmingHudEnabled = snapshot.farmingHudEnabled();
    this.showBlockId = snapshot.showBlockId();
    this.showEntityId = snapshot.showEntityId();
    this.showBlockOrigin = snapshot.showBlockOrigin();
    this.showBlockCategory = snapshot.showBlockCategory();
    this.showEntityStatus = snapshot.showEntityStatus();
    this.showEntityHealth = snapshot.showEntityHealth();
    this.entityHealthAsBar = snapshot.entityHealthAsBar();
    this.entityHealthColor = snapshot.entityHealthColor();
    // Fallback colour for an empty snapshot value, matching the one used on reset.
    if (this.entityHealthColor == null || this.entityHealthColor.isEmpty()) {
      this.entityHealthColor = "#22c55e";
    }
    // Derives the dropdown string from the stored boolean, so only the two keys the dropdown
    // offers are produced.
    if (this.entityHealthAsBar) {
      this.entityHealthDisplay = "bar";
    } else {
      this.entityHealthDisplay = "numeric";
    }
    this.nameColor = snapshot.nameColor();
    this.idColor = snapshot.idColor();
    this.originColor = snapshot.originColor();
    this.categoryColor = snapshot.categoryColor();
    this.modTagEnabled = snapshot.modTagEnabled();
    this.modTagColor = snapshot.modTagColor();
    this.modTagBold = snapshot.modTagBold();
    this.modTagItalic = snapshot.modTagItalic();
    this.entityNameColor = snapshot.entityNameColor();
    this.entityIdColor = snapshot.entityIdColor();
    this.entityStatusColor = snapshot.entityStatusColor();
    this.entityNameBold = snapshot.entityNameBold();
    this.entityNameItalic = snapshot.entityNameItalic();
    this.entityIdBold = snapshot.entityIdBold();
    this.entityIdItalic = snapshot.entityIdItalic();
    this.nameBold = snapshot.nameBold();
    this.nameItalic = snapshot.nameItalic();
    this.idBold = snapshot.idBold();
    this.idItalic = snapshot.idItalic();
  }

  /**
   * Redraws the sample HUD from the working copy. Every size and font is scaled by the factor for
   * the current size preset, visibility follows the enable and show flags, and fixed sample texts
   * fill the labels.
   */
  private void applyPreview(@Nonnull UICommandBuilder cmd) {
    float sc = BlocchioUiUtil.scaleForSize(size);
    // With the HUD disabled the whole preview is hidden, though the rest of the method still sets
    // each of its parts.
    cmd.set("#PreviewStandalone.Visible", hudEnabled);
    // Base pixel sizes (82, 64, 60, 14, 32 and 18) all go through scaleInt with the same factor,
    // so changing the size preset resizes the preview as one.
    cmd.setObject("#BlocchioLookBlockHud.Anchor", BlocchioUiUtil.anchorHeight(BlocchioUiUtil.scaleInt(82, sc)));
    cmd.setObject("#BlocchioPanel.Anchor", BlocchioUiUtil.anchorLtrh(0, 0, 0, BlocchioUiUtil.scaleInt(64, sc)));
    cmd.setObject("#BlocchioLeftCol.Anchor", BlocchioUiUtil.anchorWh(BlocchioUiUtil.scaleInt(60, sc), BlocchioUiUtil.scaleInt(60, sc)));
    cmd.setObject("#BlocchioItemIcon.Anchor", BlocchioUiUtil.anchorLtwH(BlocchioUiUtil.scaleInt(14, sc), BlocchioUiUtil.scaleInt(14, sc), BlocchioUiUtil.scaleInt(32, sc), BlocchioUiUtil.scaleInt(32, sc)));
    cmd.setObject("#BlocchioModTagRow.Anchor", BlocchioUiUtil.anchorLtrh(BlocchioUiUtil.scaleInt(68, sc), 0, 0, BlocchioUiUtil.scaleInt(18, sc)));
    cmd.setObject("#BlocchioLookEntityHud.Anchor", BlocchioUiUtil.anchorHeight(BlocchioUiUtil.scaleInt(64, sc)));
    cmd.setObject("#BlocchioEntityLeftCol.Anchor", BlocchioUiUtil.anchorWh(BlocchioUiUtil.scaleInt(60, sc), BlocchioUiUtil.scaleInt(60, sc)));
    cmd.setObject("#BlocchioEntityIcon.Anchor", BlocchioUiUtil.anchorLtwH(BlocchioUiUtil.scaleInt(14, sc), BlocchioUiUtil.scaleInt(14, sc), BlocchioUiUtil.scaleInt(32, sc), BlocchioUiUtil.scaleInt(32, sc)));
    // Font sizes 16, 12 and 10 are scaled with scaleFont using the same factor as the anchors.
    cmd.set("#BlocchioNameLabel.Style.FontSize", BlocchioUiUtil.scaleFont(16, sc));
    cmd.set("#BlocchioIdLabel.Style.FontSize", BlocchioUiUtil.scaleFont(12, sc));
    cmd.set("#BlocchioStateLabel.Style.FontSize", BlocchioUiUtil.scaleFont(12, sc));
    cmd.set("#BlocchioOriginLabel.Style.FontSize", BlocchioUiUtil.scaleFont(10, sc));
    cmd.set("#BlocchioModFullLabel.Style.FontSize", BlocchioUiUtil.scaleFont(10, sc));
    cmd.set("#BlocchioEntityNameLabel.Style.FontSize", BlocchioUiUtil.scaleFont(16, sc));
    cmd.set("#BlocchioEntityIdLabel.Style.FontSize", BlocchioUiUtil.scaleFont(12, sc));
    cmd.set("#BlocchioEntityStatusLabel.Style.FontSize", BlocchioUiUtil.scaleFont(12, sc));

    cmd.set("#BlocchioLookBlockHud.Visible", blockHudEnabled);
    cmd.set("#BlocchioLookEntityHud.Visible", entityHudEnabled);
    // The icon and meta column are always shown, and the state label is always hidden with empty
    // text, so only the id, origin, category and mod tag toggles change the block preview's
    // contents.
    cmd.set("#BlocchioItemIcon.Visible", true);
    cmd.set("#BlocchioNameLabel.Text", "Debug cat");
    cmd.set("#BlocchioIdLabel.Text", "debug_cat");
    cmd.set("#BlocchioIdLabel.Visible", showBlockId);
    cmd.set("#BlocchioMetaCol.Visible", true);
    cmd.set("#BlocchioStateLabel.Visible", false);
    cmd.set("#BlocchioStateLabel.Text", "");
    cmd.set("#BlocchioOriginLabel.Text", "modded");
    cmd.set("#BlocchioCategoryLabel.Text", "CAT");
    cmd.set("#BlocchioOriginLabel.Visible", showBlockOrigin);
    cmd.set("#BlocchioCategoryLabel.Visible", showBlockCategory);
    cmd.set("#BlocchioModTagRow.Visible", modTagEnabled);
    cmd.set("#BlocchioModFullLabel.Text", "MOD: fancy cat NYA");
    cmd.set("#BlocchioEntityNameLabel.Text", "I'm an entity :D");
    // Three cases: health hidden hides both label and bar; health shown as bar shows only the bar;
    // health shown as numeric shows only the label with 20/20.
    boolean showBar = showEntityHealth && entityHealthAsBar;
    cmd.set("#BlocchioEntityHealthLabel.Text", showEntityHealth ? "20/20" : "");
    cmd.set("#BlocchioEntityHealthLabel.Visible", showEntityHealth && !showBar);
    cmd.set("#BlocchioEntityIdLabel.Text", "#2031");
    cmd.set("#BlocchioEntityIdLabel.Visible", showEntityId);
    cmd.set("#BlocchioEntityStatusLabel.Text", "Entity");
    cmd.set("#BlocchioEntityStatusLabel.Visible", showEntityStatus);
    cmd.set("#BlocchioEntityHealthBarBack.Visible", showBar);
    if (showBar) {
      // The fill covers three quarters of the scaled track width: if scaleInt returned 150, the
      // width would be Math.round(112.5f) = 113, and Math.max keeps it at least 1.
      int fillW = Math.max(1, Math.round(BlocchioUiUtil.scaleInt(150, sc) * 0.75f));
      cmd.setObject("#BlocchioEntityHealthBarFill.Anchor", BlocchioUiUtil.anchorLtwH(0, 0, fillW, BlocchioUiUtil.scaleInt(8, sc)));
    } else {
      // When the bar is hidden, its fill still gets a 1-pixel width and the scaled height.
      cmd.setObject("#BlocchioEntityHealthBarFill.Anchor", BlocchioUiUtil.anchorLtwH(0, 0, 1, BlocchioUiUtil.scaleInt(8, sc)));
    }
    // Colours and bold/italic flags are applied last, one label per working-copy field, including
    // the health bar fill's background.
    cmd.set("#BlocchioNameLabel.Style.TextColor", nameColor);
    cmd.set("#BlocchioNameLabel.Style.RenderBold", nameBold);
    cmd.set("#BlocchioNameLabel.Style.RenderItalics", nameItalic);
    cmd.set("#BlocchioIdLabel.Style.TextColor", idColor);
    cmd.set("#BlocchioIdLabel.Style.RenderBold", idBold);
    cmd.set("#BlocchioIdLabel.Style.RenderItalics", idItalic);
    cmd.set("#BlocchioOriginLabel.Style.TextColor", originColor);
    cmd.set("#BlocchioCategoryLabel.Style.TextColor", categoryColor);
    cmd.set("#BlocchioModFullLabel.Style.TextColor", modTagColor);
    cmd.set("#BlocchioModFullLabel.Style.RenderBold", modTagBold);
    cmd.set("#BlocchioModFullLabel.Style.RenderItalics", modTagItalic);
    cmd.set("#BlocchioEntityNameLabel.Style.TextColor", entityNameColor);
    cmd.set("#BlocchioEntityNameLabel.Style.RenderBold", entityNameBold);
    cmd.set("#BlocchioEntityNameLabel.Style.RenderItalics", entityNameItalic);
    cmd.set("#BlocchioEntityIdLabel.Style.TextColor", entityIdColor);
    cmd.set("#BlocchioEntityIdLabel.Style.RenderBold", entityIdBold);
    cmd.set("#BlocchioEntityIdLabel.Style.RenderItalics", entityIdItalic);
    cmd.set("#BlocchioEntityHealthLabel.Style.TextColor", entityHealthColor);
    cmd.set("#BlocchioEntityHealthBarFill.Background.Color", entityHealthColor);
    cmd.set("#BlocchioEntityStatusLabel.Style.TextColor", entityStatusColor);
  }

  /**
   * Shows exactly one of the position preset row and the layout editor row, chosen by
   * customLayoutEnabled, and keeps the custom layout row always visible.
   */
  private void applyLayoutModeUi(@Nonnull UICommandBuilder cmd) {
    cmd.set("#CustomLayoutCheckBox.Value", customLayoutEnabled);
    cmd.set("#PositionPresetRow.Visible", !customLayoutEnabled);
    cmd.set("#LayoutEditorRow.Visible", customLayoutEnabled);
    cmd.set("#CustomLayoutRow.Visible", true);
  }

  private void applySectionVisibility(@Nonnull UICommandBuilder cmd) {
    // Show/hide tab contents
    cmd.set("#GeneralTabContent.Visible", currentTab.equals("general"));
    // Tab highlight and icon dimming are complementary: for the block tab, only the block
    // background is shown and the general and entity icons are dimmed.
    cmd.set("#BlockTabContent.Visible", currentTab.equals("block"));
    cmd.set("#EntityTabContent.Visible", currentTab.equals("entity"));
    // Selected tab highlight and dimmed icons for the others
    cmd.set("#TabGeneralSelectedBg.Visible", currentTab.equals("general"));
    cmd.set("#TabBlockSelectedBg.Visible", currentTab.equals("block"));
    cmd.set("#TabEntitySelectedBg.Visible", currentTab.equals("entity"));
    cmd.set("#TabGeneralIconDim.Visible", !currentTab.equals("general"));
    cmd.set("#TabBlockIconDim.Visible", !currentTab.equals("block"));
    cmd.set("#TabEntityIconDim.Visible", !currentTab.equals("entity"));
    // Show/hide section contents
    cmd.set("#NameSectionContent.Visible", nameSectionOpen);
    cmd.set("#IdSectionContent.Visible", idSectionOpen);
    cmd.set("#OriginSectionContent.Visible", originSectionOpen);
    cmd.set("#CategorySectionContent.Visible", categorySectionOpen);
    cmd.set("#ModTagSectionContent.Visible", modTagSectionOpen);
    cmd.set("#EntityNameSectionContent.Visible", entityNameSectionOpen);
    cmd.set("#EntityIdSectionContent.Visible", entityIdSectionOpen);
    cmd.set("#EntityHealthSectionContent.Visible", entityHealthSectionOpen);
    cmd.set("#EntityStatusSectionContent.Visible", entityStatusSectionOpen);
    // Up arrow when a section is open, down arrow when collapsed
    cmd.set("#NameArrowUp.Visible", nameSectionOpen);
    cmd.set("#NameArrowDown.Visible", !nameSectionOpen);
    cmd.set("#IdArrowUp.Visible", idSectionOpen);
    cmd.set("#IdArrowDown.Visible", !idSectionOpen);
    cmd.set("#OriginArrowUp.Visible", originSectionOpen);
    cmd.set("#OriginArrowDown.Visible", !originSectionOpen);
    cmd.set("#CategoryArrowUp.Visible", categorySectionOpen);
    cmd.set("#CategoryArrowDown.Visible", !categorySectionOpen);
    cmd.set("#ModTagArrowUp.Visible", modTagSectionOpen);
    cmd.set("#ModTagArrowDown.Visible", !modTagSectionOpen);
    cmd.set("#EntityNameArrowUp.Visible", entityNameSectionOpen);
    cmd.set("#EntityNameArrowDown.Visible", !entityNameSectionOpen);
    cmd.set("#EntityIdArrowUp.Visible", entityIdSectionOpen);
    cmd.set("#EntityIdArrowDown.Visible", !entityIdSectionOpen);
    cmd.set("#EntityHealthArrowUp.Visible", entityHealthSectionOpen);
    cmd.set("#EntityHealthArrowDown.Visible", !entityHealthSectionOpen);
    cmd.set("#EntityStatusArrowUp.Visible", entityStatusSectionOpen);
    cmd.set("#EntityStatusArrowDown.Visible", !entityStatusSectionOpen);
  }

  /**
   * Rebuilds the two entries on every call, then normalises the stored string before selecting it.
   * Null or blank gives bar, " Numeric " gives numeric, and an unknown value such as "pie" gives
   * bar. The field itself is not changed.
   */
  private void applyEntityHealthDropdown(@Nonnull UICommandBuilder cmd) {
    ObjectArrayList<DropdownEntryInfo> entries = new ObjectArrayList<>();
    entries.add(new DropdownEntryInfo(LocalizableString.fromString("Numeric"), "numeric"));
    entries.add(new DropdownEntryInfo(LocalizableString.fromString("Bar"), "bar"));
    cmd.set("#EntityHealthDisplayDropdown.Entries", entries);
    String v = entityHealthDisplay;
    if (v == null || v.isBlank()) {
      v = "bar"; // default
    } else {
      v = v.trim().toLowerCase();
      if (!v.equals("numeric") && !v.equals("bar")) {
        v = "bar"; // fallback
      }
    }
    cmd.set("#EntityHealthDisplayDropdown.Value", v);
  }

  /**
   * Entries are resent with each call, and the stored key is passed unchanged, without the
   * normalisation the health dropdown applies.
   */
  private void applyPositionDropdown(@Nonnull UICommandBuilder cmd) {
    ObjectArrayList<DropdownEntryInfo> entries = new ObjectArrayList<>();
    entries.add(new DropdownEntryInfo(LocalizableString.fromString("Default"), "default"));
    entries.add(new DropdownEntryInfo(LocalizableString.fromString("Top Left"), "top_left"));
    entries.add(new DropdownEntryInfo(LocalizableString.fromString("Top Center"), "top_center"));
    entries.add(new DropdownEntryInfo(LocalizableString.fromString("Top Right"), "top_right"));
    entries.add(new DropdownEntryInfo(LocalizableString.fromString("Bottom Left"), "bottom_left"));
    entries.add(new DropdownEntryInfo(LocalizableString.fromString("Bottom Center"), "bottom_center"));
    cmd.set("#PosDropdown.Entries", entries);
    cmd.set("#PosDropdown.Value", position);
  }

  /**
   * Same pattern as the position dropdown; the selected key is the one that scaleForSize reads in
   * applyPreview.
   */
  private void applySizeDropdown(@Nonnull UICommandBuilder cmd) {
    ObjectArrayList<DropdownEntryInfo> entries = new ObjectArrayList<>();
    entries.add(new DropdownEntryInfo(LocalizableString.fromString("Small"), "small"));
    entries.add(new DropdownEntryInfo(LocalizableString.fromString("Medium"), "medium"));
    entries.add(new DropdownEntryInfo(LocalizableString.fromString("Large"), "large"));
    cmd.set("#SizeDropdown.Entries", entries);
    cmd.set("#SizeDropdown.Value", size);
  }

  /**
   * Flat event payload decoded by CODEC. The Action key names the trigger, and every other key
   * carries one widget value for the field of the matching name. Fields are boxed so that null can
   * mean the value was not sent; handleDataEvent copies only non-null values.
   */
  public static class EditorData {
    /**
     * Each addField pairs a key and a value codec with a setter and a getter. A key added here has
     * an effect only once handleDataEvent reads its field.
     */
    public static final BuilderCodec<EditorData> CODEC = BuilderCodec.<EditorData>builder(EditorData.class, EditorData::new)
      .addField(new KeyedCodec<>("Action", Codec.STRING), (d,s)->d.action=s, d->d.action)
      .addField(new KeyedCodec<>("@HudEnabled", Codec.BOOLEAN), (d,b)->d.hudEnabled=b, d->d.hudEnabled)
      .addField(new KeyedCodec<>("@AutoWidthEnabled", Codec.BOOLEAN), (d,b)->d.autoWidthEnabled=b, d->d.autoWidthEnabled)
      .addField(new KeyedCodec<>("@CustomLayoutEnabled", Codec.BOOLEAN), (d,b)->d.customLayoutEnabled=b, d->d.customLayoutEnabled)
      .addField(new KeyedCodec<>("@Position", Codec.STRING), (d,s)->d.position=s, d->d.position)
      .addField(new KeyedCodec<>("@Size", Codec.STRING), (d,s)->d.size=s, d->d.size)
      .addField(new KeyedCodec<>("@BlockRange", Codec.INTEGER), (d,v)->d.blockRange=v, d->d.blockRange)
      .addField(new KeyedCodec<>("@EntityRange", Codec.INTEGER), (d,v)->d.entityRange=v, d->d.entityRange)
      .addField(new KeyedCodec<>("@BlockHudEnabled", Codec.BOOLEAN), (d,b)->d.blockHudEnabled=b, d->d.blockHudEnabled)
      .addField(new KeyedCodec<>("@EntityHudEnabled", Codec.BOOLEAN), (d,b)->d.entityHudEnabled=b, d->d.entityHudEnabled)
      .addField(new KeyedCodec<>("@FarmingHudEnabled", Codec.BOOLEAN), (d,b)->d.farmingHudEnabled=b, d->d.farmingHudEnabled)
      .addField(new KeyedCodec<>("@ShowBlockId", Codec.BOOLEAN), (d,b)->d.showBlockId=b, d->d.showBlockId)
      .addField(new KeyedCodec<>("@ShowEntityId", Codec.BOOLEAN), (d,b)->d.showEntityId=b, d->d.showEntityId)
      .addField(new KeyedCodec<>("@ShowBlockOrigin", Codec.BOOLEAN), (d,b)->d.showBlockOrigin=b, d->d.showBlockOrigin)
      .addField(new KeyedCodec<>("@ShowBlockCategory", Codec.BOOLEAN), (d,b)->d.showBlockCategory=b, d->d.showBlockCategory)
      .addField(new KeyedCodec<>("@ShowEntityStatus", Codec.BOOLEAN), (d,b)->d.showEntityStatus=b, d->d.showEntityStatus)
      .addField(new KeyedCodec<>("@ShowEntityHealth", Codec.BOOLEAN), (d,b)->d.showEntityHealth=b, d->d.showEntityHealth)
      .addField(new KeyedCodec<>("@EntityHealthDisplay", Codec.STRING), (d,s)->d.entityHealthDisplay=s, d->d.entityHealthDisplay)
      .addField(new KeyedCodec<>("@EntityHealthColor", Codec.STRING), (d,s)->d.entityHealthColor=s, d->d.entityHealthColor)
      .addField(new KeyedCodec<>("@NameColor", Codec.STRING), (d,s)->d.nameColor=s, d->d.nameColor)
      .addField(new KeyedCodec<>("@IdColor", Codec.STRING), (d,s)->d.idColor=s, d->d.idColor)
      .addField(new KeyedCodec<>("@OriginColor", Codec.STRING), (d,s)->d.originColor=s, d->d.originColor)
      .addField(new KeyedCodec<>("@CategoryColor", Codec.STRING), (d,s)->d.categoryColor=s, d->d.categoryColor)
      .addField(new KeyedCodec<>("@ModTagEnabled", Codec.BOOLEAN), (d,b)->d.modTagEnabled=b, d->d.modTagEnabled)
      .addField(new KeyedCodec<>("@ModTagColor", Codec.STRING), (d,s)->d.modTagColor=s, d->d.modTagColor)
      .addField(new KeyedCodec<>("@ModTagBold", Codec.BOOLEAN), (d,b)->d.modTagBold=b, d->d.modTagBold)
      .addField(new KeyedCodec<>("@ModTagItalic", Codec.BOOLEAN), (d,b)->d.modTagItalic=b, d->d.modTagItalic)
      .addField(new KeyedCodec<>("@EntityNameColor", Codec.STRING), (d,s)->d.entityNameColor=s, d->d.entityNameColor)
      .addField(new KeyedCodec<>("@EntityIdColor", Codec.STRING), (d,s)->d.entityIdColor=s, d->d.entityIdColor)
      .addField(new KeyedCodec<>("@EntityStatusColor", Codec.STRING), (d,s)->d.entityStatusColor=s, d->d.entityStatusColor)
      .addField(new KeyedCodec<>("@EntityNameBold", Codec.BOOLEAN), (d,b)->d.entityNameBold=b, d->d.entityNameBold)
      .addField(new KeyedCodec<>("@EntityNameItalic", Codec.BOOLEAN), (d,b)->d.entityNameItalic=b, d->d.entityNameItalic)
      .addField(new KeyedCodec<>("@EntityIdBold", Codec.BOOLEAN), (d,b)->d.entityIdBold=b, d->d.entityIdBold)
      .addField(new KeyedCodec<>("@EntityIdItalic", Codec.BOOLEAN), (d,b)->d.entityIdItalic=b, d->d.entityIdItalic)
      .addField(new KeyedCodec<>("@NameBold", Codec.BOOLEAN), (d,b)->d.nameBold=b, d->d.nameBold)
      .addField(new KeyedCodec<>("@NameItalic", Codec.BOOLEAN), (d,b)->d.nameItalic=b, d->d.nameItalic)
      .addField(new KeyedCodec<>("@IdBold", Codec.BOOLEAN), (d,b)->d.idBold=b, d->d.idBold)
      .addField(new KeyedCodec<>("@IdItalic", Codec.BOOLEAN), (d,b)->d.idItalic=b, d->d.idItalic)
      .build();

    /**
     * Null when the event has no action; after the separate handler declines it, it is matched
     * exactly against Apply and LivePreview.
     */
    public String action;
    public Boolean hudEnabled;
    public Boolean autoWidthEnabled;
    public Boolean customLayoutEnabled;
    public String position;
    public String size;
    /**
     * Slider values; only the Apply branch copies them into the page.
     */
    public Integer blockRange;
    public Integer entityRange;
    public Boolean blockHudEnabled;
    public Boolean entityHudEnabled;
    public Boolean farmingHudEnabled;
    public Boolean showBlockId;
    public Boolean showEntityId;
    public Boolean showBlockOrigin;
    public Boolean showBlockCategory;
    public Boolean showEntityStatus;
    public Boolean showEntityHealth;
    /**
     * Free text from the health dropdown; Apply trims it and lower-cases it before comparing.
     */
    public String entityHealthDisplay;
    public String entityHealthColor;
    public String nameColor;
    public String idColor;
    public String originColor;
    public String categoryColor;
    public Boolean modTagEnabled;
    public String modTagColor;
    public Boolean modTagBold;
    public Boolean modTagItalic;
    public String entityNameColor;
    public String entityIdColor;
    public String entityStatusColor;
    public Boolean entityNameBold;
    public Boolean entityNameItalic;
    public Boolean entityIdBold;
    public Boolean entityIdItalic;
    public Boolean nameBold;
    public Boolean nameItalic;
    public Boolean idBold;
    public Boolean idItalic;
  }
}
