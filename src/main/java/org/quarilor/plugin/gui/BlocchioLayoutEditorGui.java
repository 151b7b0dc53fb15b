/*
 * Runs an interactive page where a player moves X and Y sliders to place the HUD through
 * LookHudService, with a preview box that follows the sliders. The constructor takes a snapshot of
 * the player's style once. build clamps the starting offsets to the service's limits and fills in
 * the sliders. handleDataEvent then previews, applies or resets the offsets as events arrive, and
 * closing without an Apply restores the size preset captured at construction.
 */
package org.quarilor.plugin.gui;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.protocol.packets.interface_.CustomPageLifetime;
import com.hypixel.hytale.server.core.entity.entities.player.pages.InteractiveCustomUIPage;
import com.hypixel.hytale.server.core.ui.Anchor;
import com.hypixel.hytale.server.core.ui.Value;
import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.ui.builder.UIEventBuilder;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;

import org.quarilor.plugin.gui.ui.BlocchioLayoutEditorBindings;
import org.quarilor.plugin.gui.ui.BlocchioUiUtil;
import org.quarilor.plugin.gui.ui.UiTemplateLoader;
import org.quarilor.plugin.hud.LookHudService;

/**
 * 布局编辑器。
 */
public final class BlocchioLayoutEditorGui extends InteractiveCustomUIPage<BlocchioLayoutEditorGui.EditorData> {

  private final LookHudService service;

  /**
   * These values are captured once from the style snapshot. initialSize also sets the preview
   * scale and is the value handleClose restores.
   */
  private final String initialSize;
  private final String initialPosition;
  private final boolean initialCustomEnabled;
  private final int initialCustomX;
  private final int initialCustomY;

  /**
   * Only Apply sets this flag, and it decides whether closing restores the initial size.
   */
  private boolean applied = false;

  // 当前偏移量
  private int x;
  /**
   * Both offsets use the slider units, and build clamps them into the range from 0 to the service
   * limit before showing them.
   */
  private int y;

  /**
   * 构造一个布局编辑器 GUI。
   *
   * @param playerRef 玩家引用
   * @param service HUD 服务
   */
  public BlocchioLayoutEditorGui(@Nonnull PlayerRef playerRef, @Nonnull LookHudService service) {
    // EditorData.CODEC turns each incoming event payload into an EditorData.
    super(playerRef, CustomPageLifetime.CanDismiss, EditorData.CODEC);
    this.service = service;

    LookHudService.StyleSnapshot styleSnapshot = service.getStyleSnapshot(playerRef);
    this.initialSize = styleSnapshot.size();
    this.initialPosition = styleSnapshot.position();
    this.initialCustomEnabled = styleSnapshot.customLayoutEnabled();
    this.initialCustomX = styleSnapshot.customLayoutX();
    this.initialCustomY = styleSnapshot.customLayoutY();

    // A saved custom layout starts the sliders at its own offsets. Otherwise they start at the
    // preset for the current position; for example, top_center gives (0, 60).
    if (initialCustomEnabled) {
      this.x = initialCustomX;
      this.y = initialCustomY;
    } else {
      int[] defaultXY = defaultXYForPosition(initialPosition);
      this.x = defaultXY[0];
      this.y = defaultXY[1];
    }
  }

  /**
   * 将位置枚举转换为默认 X/Y 偏移量。
   *
   * @param position 位置枚举字符串
   * @return [x, y]
   */
  @Nonnull
  private static int[] defaultXYForPosition(String position) {
    // Null becomes "default", and the input is trimmed and lowercased, so " Top_Right " matches
    // top_right. Any unknown name falls back to (8, 185).
    String p = position == null ? "default" : position.trim().toLowerCase();
    return switch (p) {
      case "default" -> new int[]{8, 185};
      case "top_left" -> new int[]{10, 10};
      case "top_center" -> new int[]{0, 60};
      case "top_right" -> new int[]{10, 10};
      case "bottom_left" -> new int[]{10, 10};
      case "bottom_center" -> new int[]{0, 140};
      default -> new int[]{8, 185};
    };
  }

  /**
   * 计算与预览 Top/Left 对齐的锚点。
   *
   * @param x 水平偏移
   * @param y 垂直偏移
   * @return 预览框的 Anchor
   */
  @Nonnull
  private Anchor previewAnchorFor(int x, int y) {
    float sc = BlocchioUiUtil.scaleForSize(initialSize);
    // The preview is a 320 by 150 box scaled by the size preset, so a scale of 1.5 gives 480 by
    // 225. Math.max keeps each side at least 1 when rounding would make it 0.
    int width = Math.max(1, Math.round(320.0F * sc));
    int height = Math.max(1, Math.round(150.0F * sc));
    Anchor anchor = new Anchor();
    anchor.setWidth(Value.of(width));
    anchor.setHeight(Value.of(height));
    anchor.setLeft(Value.of(x));
    anchor.setTop(Value.of(y));
    return anchor;
  }

  @Override
  public void build(
      @Nonnull Ref<EntityStore> ref,
      @Nonnull UICommandBuilder cmd,
      @Nonnull UIEventBuilder events,
      @Nonnull Store<EntityStore> store) {
    UiTemplateLoader.applyTemplate(cmd, "Pages/Blocchio_LayoutEditor.ui");

    LookHudService.LayoutEditorLimits limits = service.getLayoutEditorLimits();
    cmd.set("#XSlider.Max", limits.xMax());
    cmd.set("#YSlider.Max", limits.yMax());

    // 安全限制坐标
    if (x < 0) x = 0;
    if (y < 0) y = 0;
    if (x > limits.xMax()) x = limits.xMax();
    if (y > limits.yMax()) y = limits.yMax();

    cmd.set("#XSlider.Value", x);
    cmd.set("#YSlider.Value", y);

    BlocchioLayoutEditorBindings.bind(events);

    // 初始布局预览
    cmd.setObject("#ProbeHudAnchor.Anchor", service.getLayoutAnchor(playerRef));
  }

  @Override
  public void handleDataEvent(
      @Nonnull Ref<EntityStore> ref,
      @Nonnull Store<EntityStore> store,
      @Nonnull EditorData data) {
    // The base handler runs first for every event, including events with no action.
    super.handleDataEvent(ref, store, data);

    if (data.action == null) {
      return;
    }

    switch (data.action) {
      case "LivePreview" -> {
        // A missing @X or @Y keeps the previous offset, so an event that moves one slider leaves
        // the other axis alone.
        if (data.x != null) x = data.x;
        if (data.y != null) y = data.y;
        // Previewing moves the HUD without marking the editor applied, so Close still restores the
        // initial size.
        service.previewCustomLayout(playerRef, "lt", x, y);
        UICommandBuilder cmd = new UICommandBuilder();
        cmd.setObject("#ProbeHudAnchor.Anchor", previewAnchorFor(x, y));
        sendUpdate(cmd, null, false);
      }
      case "Apply" -> {
        if (data.x != null) x = data.x;
        if (data.y != null) y = data.y;
        service.applyCustomLayout(playerRef, "lt", x, y);
        applied = true;
        UICommandBuilder cmd = new UICommandBuilder();
        // After an apply, the preview box comes from the service's stored anchor instead of being
        // recomputed here.
        cmd.setObject("#ProbeHudAnchor.Anchor", service.getLayoutAnchor(playerRef));
        sendUpdate(cmd, null, false);
      }
      case "Reset" -> {
        // Reset writes (0, 0) through applyCustomLayout and pushes the zero values back into both
        // sliders, so they match the preview.
        x = 0;
        y = 0;
        service.applyCustomLayout(playerRef, "lt", x, y);
        UICommandBuilder cmd = new UICommandBuilder();
        cmd.set("#XSlider.Value", x);
        cmd.set("#YSlider.Value", y);
        cmd.setObject("#ProbeHudAnchor.Anchor", previewAnchorFor(x, y));
        sendUpdate(cmd, null, false);
      }
      case "Close" -> handleClose();
      default -> {}
    }
  }

  private void handleClose() {
    if (!applied) {
      // Not applied: restore the initial size preset.
      service.updateSizePreset(playerRef, initialSize);
    }
    close();
  }

  /** 布局编辑器事件的数据类。 */
  public static final class EditorData {
    public static final BuilderCodec<EditorData> CODEC =
        BuilderCodec.<EditorData>builder(EditorData.class, EditorData::new)
            .addField(new KeyedCodec<>("Action", Codec.STRING), (d, s) -> d.action = s, d -> d.action)
            .addField(new KeyedCodec<>("@X", Codec.INTEGER), (d, v) -> d.x = v, d -> d.x)
            .addField(new KeyedCodec<>("@Y", Codec.INTEGER), (d, v) -> d.y = v, d -> d.y)
            .build();

    /** 动作名称 */
    public String action;
    /** X 偏移 */
    public Integer x;
    /** Y 偏移 */
    public Integer y;
  }
}
