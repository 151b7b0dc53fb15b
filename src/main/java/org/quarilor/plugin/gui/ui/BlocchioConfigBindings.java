/*
 * Registers every client event that the settings page sends back to the server. bind wires each
 * BUTTONS row to an Activating event that carries only an action name. It then binds Apply, and
 * the value change of each control in VALUES, to events built by withValues. Those events carry
 * every codec key together with the control property it is read from, so Apply and LivePreview
 * each deliver the complete set of current control values in one event. The two tables are the
 * only lists of controls and buttons here, so adding a setting or button means adding a row.
 */
package org.quarilor.plugin.gui.ui;

import com.hypixel.hytale.protocol.packets.interface_.CustomUIEventBindingType;
import com.hypixel.hytale.server.core.ui.builder.EventData;
import com.hypixel.hytale.server.core.ui.builder.UIEventBuilder;

import javax.annotation.Nonnull;

/**
 * Event bindings of the settings page. Buttons send their action; Apply and every control's value
 * change (LivePreview) also send each "@" key of BlocchioConfigGui.EditorData read from its control.
 */
public final class BlocchioConfigBindings {
    /** Codec key and the control property it is read from. */
    private static final String[][] VALUES = {
        {"@HudEnabled", "#HudEnabledCheckBox.Value"},
        {"@AutoWidthEnabled", "#AutoWidthCheckBox.Value"},
        {"@CustomLayoutEnabled", "#CustomLayoutCheckBox.Value"},
        {"@Position", "#PosDropdown.Value"},
        {"@Size", "#SizeDropdown.Value"},
        {"@BlockRange", "#BlockRangeSlider.Value"},
        {"@EntityRange", "#EntityRangeSlider.Value"},
        {"@BlockHudEnabled", "#BlockHudEnabledCheckBox.Value"},
        {"@EntityHudEnabled", "#EntityHudEnabledCheckBox.Value"},
        {"@FarmingHudEnabled", "#FarmingHudEnabledCheckBox.Value"},
        {"@ShowBlockId", "#ShowBlockIdCheckBox.Value"},
        {"@ShowEntityId", "#ShowEntityIdCheckBox.Value"},
        {"@ShowBlockOrigin", "#ShowBlockOriginCheckBox.Value"},
        {"@ShowBlockCategory", "#ShowBlockCategoryCheckBox.Value"},
        {"@ShowEntityStatus", "#ShowEntityStatusCheckBox.Value"},
        {"@ShowEntityHealth", "#ShowEntityHealthCheckBox.Value"},
        {"@EntityHealthDisplay", "#EntityHealthDisplayDropdown.Value"},
        {"@EntityHealthColor", "#EntityHealthColorPicker.Color"},
        {"@NameColor", "#NameColorPicker.Color"},
        {"@IdColor", "#IdColorPicker.Color"},
        {"@OriginColor", "#OriginColorPicker.Color"},
        {"@CategoryColor", "#CategoryColorPicker.Color"},
        {"@ModTagEnabled", "#ModTagEnabledCheckBox.Value"},
        {"@ModTagColor", "#ModTagColorPicker.Color"},
        {"@ModTagBold", "#ModTagBoldRowCheckBox.Value"},
        {"@ModTagItalic", "#ModTagItalicRowCheckBox.Value"},
        {"@EntityNameColor", "#EntityNameColorPicker.Color"},
        {"@EntityIdColor", "#EntityIdColorPicker.Color"},
        {"@EntityStatusColor", "#EntityStatusColorPicker.Color"},
        {"@EntityNameBold", "#EntityNameBoldRowCheckBox.Value"},
        {"@EntityNameItalic", "#EntityNameItalicRowCheckBox.Value"},
        {"@EntityIdBold", "#EntityIdBoldRowCheckBox.Value"},
        {"@EntityIdItalic", "#EntityIdItalicRowCheckBox.Value"},
        {"@NameBold", "#NameBoldRowCheckBox.Value"},
        {"@NameItalic", "#NameItalicRowCheckBox.Value"},
        {"@IdBold", "#IdBoldRowCheckBox.Value"},
        {"@IdItalic", "#IdItalicRowCheckBox.Value"},
    };

    /** Button and the action it sends, as BlocchioConfigActionHandler names them. */
    private static final String[][] BUTTONS = {
        {"#TabGeneralButton", "TabGeneral"},
        {"#TabBlockButton", "TabBlock"},
        {"#TabEntityButton", "TabEntity"},
        {"#OpenLayoutEditorButton", "OpenLayoutEditor"},
        {"#CloseButton", "Close"},
        {"#ResetButton", "Reset"},
        {"#NameSectionToggle", "ToggleName"},
        {"#IdSectionToggle", "ToggleId"},
        {"#OriginSectionToggle", "ToggleOrigin"},
        {"#CategorySectionToggle", "ToggleCategory"},
        {"#ModTagSectionToggle", "ToggleModTag"},
        {"#EntityNameSectionToggle", "ToggleEntityName"},
        {"#EntityIdSectionToggle", "ToggleEntityId"},
        {"#EntityHealthSectionToggle", "ToggleEntityHealth"},
        {"#EntityStatusSectionToggle", "ToggleEntityStatus"},
    };

    /**
     * The private constructor keeps the class from being instantiated outside itself; all members
     * are static.
     */
    private BlocchioConfigBindings() {
    }

    /**
     * Adds one binding per BUTTONS row (15), one for Apply and one per VALUES row (37), which
     * makes 53 bindings on the given builder.
     */
    public static void bind(@Nonnull UIEventBuilder events) {
        for (String[] button : BUTTONS) {
            // These events carry only Action, so events from tab, section, Reset, Close and
            // layout-editor buttons bring no @ keys with them.
            events.addEventBinding(CustomUIEventBindingType.Activating, button[0], EventData.of("Action", button[1]));
        }
        // Apply carries the same full value set as a live preview, so what gets saved is whatever
        // the controls hold at the moment of the click.
        events.addEventBinding(CustomUIEventBindingType.Activating, "#ApplyButton", withValues("Apply"));
        for (String[] value : VALUES) {
            // The binding target is the selector without its property: "#BlockRangeSlider.Value"
            // is cut at the first '.' to "#BlockRangeSlider". A row without a '.' would make
            // indexOf return -1 and substring throw, so every VALUES entry must keep the
            // "#Control.Property" form.
            String control = value[1].substring(0, value[1].indexOf('.'));
            // Each change sends the whole value set, not just the changed control, so one
            // LivePreview event is enough to rebuild the full previewed state.
            events.addEventBinding(CustomUIEventBindingType.ValueChanged, control, withValues("LivePreview"));
        }
    }

    /**
     * A new EventData is built on every call, so each binding gets its own instance rather than
     * sharing one.
     */
    private static EventData withValues(@Nonnull String action) {
        EventData data = EventData.of("Action", action);
        for (String[] value : VALUES) {
            // Rows are appended in VALUES order, so each Apply or LivePreview event carries Action
            // plus 37 @ keys.
            data.append(value[0], value[1]);
        }
        return data;
    }
}
