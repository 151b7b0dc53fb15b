/*
 * Defines the HUD property writes that callers can make. Each method takes a selector string
 * naming a UI element and one value to assign to a single property of that element.
 */
package org.quarilor.plugin.hud.ui;

import com.hypixel.hytale.server.core.Message;

import javax.annotation.Nonnull;

public interface HudUiAdapter {

    void setVisible(@Nonnull String path, boolean visible);

    void setTextSpans(@Nonnull String selector, @Nonnull Message text);

    void setText(@Nonnull String selector, @Nonnull String text);

    void setTextColor(@Nonnull String selector, @Nonnull String color);

    void setRenderBold(@Nonnull String selector, boolean bold);

    void setRenderItalics(@Nonnull String selector, boolean italics);

    void setBackgroundColor(@Nonnull String selector, @Nonnull String color);

    /**
     * Unlike the other setters, the anchor value is an untyped object rather than a string or
     * boolean.
     */
    void setAnchor(@Nonnull String selector, @Nonnull Object anchor);

    void setItemId(@Nonnull String selector, @Nonnull String itemId);

    void setBackground(@Nonnull String selector, @Nonnull String value);

    void setAssetPath(@Nonnull String selector, @Nonnull String assetPath);

}
