package org.quarilor.plugin.gui.ui;

import com.hypixel.hytale.protocol.packets.interface_.CustomUIEventBindingType;
import com.hypixel.hytale.server.core.ui.builder.EventData;
import com.hypixel.hytale.server.core.ui.builder.UIEventBuilder;

import javax.annotation.Nonnull;

/**
 * Event bindings of the layout editor: slider changes send LivePreview, and the buttons Apply,
 * Reset and Close, each with the sliders' values as @X and @Y.
 */
public final class BlocchioLayoutEditorBindings {
    private BlocchioLayoutEditorBindings() {
    }

    public static void bind(@Nonnull UIEventBuilder events) {
        events.addEventBinding(CustomUIEventBindingType.ValueChanged, "#XSlider", withXY("LivePreview"));
        events.addEventBinding(CustomUIEventBindingType.ValueChanged, "#YSlider", withXY("LivePreview"));
        events.addEventBinding(CustomUIEventBindingType.Activating, "#ApplyButton", withXY("Apply"));
        events.addEventBinding(CustomUIEventBindingType.Activating, "#ResetButton", withXY("Reset"));
        events.addEventBinding(CustomUIEventBindingType.Activating, "#CloseButton", withXY("Close"));
    }

    private static EventData withXY(@Nonnull String action) {
        return EventData.of("Action", action).append("@X", "#XSlider.Value").append("@Y", "#YSlider.Value");
    }
}
