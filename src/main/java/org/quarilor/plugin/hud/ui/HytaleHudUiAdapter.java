/*
 * Implements the HUD adapter by recording property assignments on a UICommandBuilder supplied at
 * construction. Each setter appends a fixed property suffix to the selector and stores the value
 * under that key. The setters only add entries to the builder and send nothing themselves, so
 * whoever owns the builder must deliver its commands after the setters have run.
 */
package org.quarilor.plugin.hud.ui;

import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;

import javax.annotation.Nonnull;

public final class HytaleHudUiAdapter implements HudUiAdapter {

    /**
     * This builder is the adapter's only state, and every setter writes into it.
     */
    private final UICommandBuilder builder;

    public HytaleHudUiAdapter(@Nonnull UICommandBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void setVisible(@Nonnull String path, boolean visible) {
        // The path is used exactly as given, so "#Bar" becomes "#Bar.Visible". No separator is
        // inserted and nothing is checked, so the caller's selector must already name an existing
        // element.
        builder.set(path + ".Visible", visible);
    }

    @Override
    public void setTextSpans(@Nonnull String selector, @Nonnull Message text) {
        builder.set(selector + ".TextSpans", text);
    }

    @Override
    public void setText(@Nonnull String selector, @Nonnull String text) {
        builder.set(selector + ".Text", text);
    }

    @Override
    public void setTextColor(@Nonnull String selector, @Nonnull String color) {
        // Style and Background properties sit one level deeper, which gives keys such as
        // "selector.Style.TextColor".
        builder.set(selector + ".Style.TextColor", color);
    }

    @Override
    public void setRenderBold(@Nonnull String selector, boolean bold) {
        builder.set(selector + ".Style.RenderBold", bold);
    }

    @Override
    public void setRenderItalics(@Nonnull String selector, boolean italics) {
        builder.set(selector + ".Style.RenderItalics", italics);
    }

    @Override
    public void setBackgroundColor(@Nonnull String selector, @Nonnull String color) {
        builder.set(selector + ".Background.Color", color);
    }

    @Override
    public void setAnchor(@Nonnull String selector, @Nonnull Object anchor) {
        // This is the only setter that uses setObject, because the anchor is an arbitrary object
        // and not a string or boolean.
        builder.setObject(selector + ".Anchor", anchor);
    }

    @Override
    public void setItemId(@Nonnull String selector, @Nonnull String itemId) {
        builder.set(selector + ".ItemId", itemId);
    }

    @Override
    public void setBackground(@Nonnull String selector, @Nonnull String value) {
        // This writes the Background property itself, whereas setBackgroundColor writes its nested
        // Color property.
        builder.set(selector + ".Background", value);
    }

    @Override
    public void setAssetPath(@Nonnull String selector, @Nonnull String assetPath) {
        builder.set(selector + ".AssetPath", assetPath);
    }

}
