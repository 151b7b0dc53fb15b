package org.quarilor.plugin.gui.ui;

import com.hypixel.hytale.server.core.ui.Anchor;
import com.hypixel.hytale.server.core.ui.Value;

import javax.annotation.Nullable;

/**
 * Scaling and anchor helpers for the pages' HUD preview, with the factors of SizePreset and the
 * rules of the HUD's own helpers.
 */
public final class BlocchioUiUtil {
    private BlocchioUiUtil() {
    }

    /** small 0.9, large 1.2; medium and any other name 1.0. Case and surrounding spaces are ignored. */
    public static float scaleForSize(@Nullable String size) {
        String s = size == null ? "" : size.trim().toLowerCase();
        return switch (s) {
            case "small" -> 0.9f;
            case "large" -> 1.2f;
            default -> 1.0f;
        };
    }

    /** Never below 1. */
    public static int scaleInt(int base, float scale) {
        return Math.max(1, Math.round(base * scale));
    }

    /** Never below 8, the smallest font size. */
    public static int scaleFont(int base, float scale) {
        return Math.max(8, Math.round(base * scale));
    }

    public static Anchor anchorHeight(int height) {
        Anchor a = new Anchor();
        a.setHeight(Value.of(height));
        return a;
    }

    public static Anchor anchorWh(int width, int height) {
        Anchor a = new Anchor();
        a.setWidth(Value.of(width));
        a.setHeight(Value.of(height));
        return a;
    }

    public static Anchor anchorLtrh(int left, int top, int right, int height) {
        Anchor a = new Anchor();
        a.setLeft(Value.of(left));
        a.setTop(Value.of(top));
        a.setRight(Value.of(right));
        a.setHeight(Value.of(height));
        return a;
    }

    public static Anchor anchorLtwH(int left, int top, int width, int height) {
        Anchor a = new Anchor();
        a.setLeft(Value.of(left));
        a.setTop(Value.of(top));
        a.setWidth(Value.of(width));
        a.setHeight(Value.of(height));
        return a;
    }
}
