package org.quarilor.plugin.gui.ui;

import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;

import javax.annotation.Nonnull;

/**
 * Puts a page's .ui document on the builder. The path is relative to Common/UI/Custom/ of the
 * plugin's asset pack, for example "Pages/Blocchio_Config.ui".
 */
public final class UiTemplateLoader {
    private UiTemplateLoader() {
    }

    public static void applyTemplate(@Nonnull UICommandBuilder cmd, @Nonnull String documentPath) {
        cmd.append(documentPath);
    }
}
