/*
 * Three fixed HUD size presets, each carrying a float scale factor.
 */
package org.quarilor.plugin.hud;

public enum SizePreset {
    SMALL(0.9f),
    MEDIUM(1.0f),
    LARGE(1.2f);

    final float scale;

    SizePreset(float scale) {
        this.scale = scale;
    }
}
