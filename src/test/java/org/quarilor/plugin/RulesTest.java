/*
 * Checks the single rules the jobs rely on, each with edge inputs. It covers how bad values in
 * config.properties and player-settings.properties are replaced, clamped and written back, and how
 * command words and argument counts are handled. It also covers how block lines, crop growth,
 * entity health and auto width are shown. The tests use the same Console flow as JobsTest and its
 * file helpers.
 */
package org.quarilor.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules the jobs rest on: config and settings parsing, normalization, commands, origin, farming, health, width. */
class RulesTest {
    @TempDir
    Path data;

    private Console joined() throws Exception {
        Console console = new Console(data);
        console.run("join steve", "wait 250");
        return console;
    }

    @Test
    void configBoundsFallBackClampAndAreWrittenBack() throws Exception {
        // Every entry here is invalid except the entity range default and the unknown custom key.
        Files.writeString(data.resolve("config.properties"), String.join("\n",
            "limits.block_range.min=abc", "limits.entity_range.min=0", "limits.entity_range.max=5000",
            "limits.layout_editor.y.max=-4", "defaults.position=middle", "defaults.size=HUGE",
            "defaults.show_block_id=on", "defaults.entity_range=1", "custom.key=kept?", ""));
        new Console(data);

        Properties config = JobsTest.read(data.resolve("config.properties"));
        // A non-numeric min falls back to 3; an entity min of 0 is raised to 1 and a max of 5000
        // is capped at 999; a negative layout max becomes 0.
        assertEquals("3", config.getProperty("limits.block_range.min"));
        assertEquals("1", config.getProperty("limits.entity_range.min"));
        assertEquals("999", config.getProperty("limits.entity_range.max"));
        assertEquals("0", config.getProperty("limits.layout_editor.y.max"));
        // Unknown names fall back: middle becomes default, HUGE becomes medium, and "on" is not
        // read as true, so it becomes false.
        assertEquals("default", config.getProperty("defaults.position"));
        assertEquals("medium", config.getProperty("defaults.size"));
        assertEquals("false", config.getProperty("defaults.show_block_id"));
        // A default of 1 is kept because it lies inside the entity range of 1 to 999.
        assertEquals("1", config.getProperty("defaults.entity_range"));
        // Keys the plug-in does not know are left out when the file is rewritten.
        assertNull(config.getProperty("custom.key"));
    }

    @Test
    void savedSettingsAreNormalizedOnLoad() throws Exception {
        UUID steve = UUID.nameUUIDFromBytes("OfflinePlayer:steve".getBytes());
        // The saved values need normalizing: an unknown position, upper-case size, non-numeric
        // range, a range below its min, and "true " with a trailing space, which Properties keeps
        // as part of the value.
        Files.writeString(data.resolve("player-settings.properties"), String.join("\n",
            steve + ".position=middle", steve + ".size=LARGE", steve + ".block_range=abc",
            steve + ".entity_range=1", steve + ".show_block_id=true ", "not-a-uuid.size=small", ""));
        Console console = joined();
        console.run("steve /blocchio config");

        // The results are default, large, the fallback 5, the raised 3, and false, since "true "
        // is not read as true.
        assertEquals("default", console.page("steve", "#PosDropdown.Value"));
        assertEquals("large", console.page("steve", "#SizeDropdown.Value"));
        assertEquals("5", console.page("steve", "#BlockRangeSlider.Value"));
        assertEquals("3", console.page("steve", "#EntityRangeSlider.Value"));
        assertEquals("false", console.page("steve", "#ShowBlockIdCheckBox.Value"));
    }

    @Test
    void positionPresetsAndCustomLayout() throws Exception {
        Console console = joined();
        // Position names match in any case and are reported in lower case; bottom_center sets only
        // Bottom 140, with no left or right edge.
        assertTrue(console.run("steve /blocchio pos BOTTOM_CENTER").contains("Position updated to: bottom_center"));
        assertEquals("(Height: 150, Width: 320, Bottom: 140)", console.hud("steve", "#ProbeHudAnchor.Anchor"));
        // small scales by 0.9, so 150 becomes 135 and 320 becomes 288.
        console.run("steve /blocchio size SMALL", "steve /blocchio pos top_left");
        assertEquals("(Height: 135, Width: 288, Left: 10, Top: 10)", console.hud("steve", "#ProbeHudAnchor.Anchor"));

        // Applying X 50 in the layout editor moves Left to 50 and keeps Top at 10.
        console.run("steve /blocchio config", "click steve #OpenLayoutEditorButton", "change steve #XSlider.Value 50",
            "click steve #ApplyButton", "click steve #CloseButton");
        assertEquals("(Height: 135, Width: 288, Left: 50, Top: 10)", console.hud("steve", "#ProbeHudAnchor.Anchor"));
        // Picking a preset afterwards wins over the custom layout and saves
        // custom_layout_enabled=false.
        console.run("steve /blocchio pos top_right");
        assertEquals("(Height: 135, Width: 288, Right: 10, Top: 10)", console.hud("steve", "#ProbeHudAnchor.Anchor"));
        assertEquals("false", JobsTest.setting(data, "steve", "custom_layout_enabled"));
    }

    @Test
    void commandWordsAndArgumentCounts() throws Exception {
        Console console = joined();
        // Both the alias and the option match in any case.
        assertTrue(console.run("steve /BL toggle ON").contains("HUD is now ON"));
        assertTrue(console.run("steve /blocchio HELP").contains("Commands:"));
        assertTrue(console.run("steve /bloc dev").contains("Developer mode is now ON"));
        // An extra word makes the whole command fail, so the saved position stays default.
        String extra = console.run("steve /blocchio pos top_left now");
        assertTrue(extra.contains("Wrong number of arguments"));
        assertFalse(extra.contains("Position updated"));
        assertEquals("default", JobsTest.setting(data, "steve", "position"));
        // Help also runs from the console, and its output is prefixed with the console label and
        // [Blocchio].
        assertTrue(console.run("console /blocchio help").contains("console: [Blocchio] Commands:"));
    }

    @Test
    void blockFieldTogglesHideTheirLines() throws Exception {
        Console console = joined();
        // This block has id, origin, category and mod tag lines, all switched off here with one
        // Apply.
        console.run("setblock 0 1 3 Cozy_Lantern_Brass_Hanging_Chain", "steve /blocchio config",
            "change steve #ShowBlockIdCheckBox.Value false", "change steve #ShowBlockOriginCheckBox.Value false",
            "change steve #ShowBlockCategoryCheckBox.Value false", "change steve #ModTagEnabledCheckBox.Value false",
            "click steve #ApplyButton", "wait 250");

        // Only the name remains; each hidden label is both made invisible and emptied of text.
        assertEquals("Brass Hanging Lantern", console.hud("steve", "#BlocchioNameLabel.TextSpans"));
        for (String label : new String[] {"#BlocchioIdLabel", "#BlocchioOriginLabel", "#BlocchioCategoryLabel"}) {
            assertEquals("false", console.hud("steve", label + ".Visible"), label);
            assertEquals("", console.hud("steve", label + ".TextSpans"), label);
        }
        assertEquals("false", console.hud("steve", "#BlocchioModTagRow.Visible"));
    }

    @Test
    void farmingStageAndProgressEstimate() throws Exception {
        Console console = joined();
        // Growth 1.25 gives a bar fill 38 wide.
        console.run("setblock 0 1 3 Plant_Crop_Wheat", "crop 0 1 3 Default 1.25", "wait 250");
        assertEquals("(Left: 0, Top: 0, Width: 38, Height: 8)", console.hud("steve", "#BlocchioFarmingGrowthBarFill.Anchor"));

        console.run("crop 0 1 3 Default 0.5", "wait 200000");
        // After growth 0.5 and a long wait, the label reads "1/4 (0%)" while the fill is 150 wide
        // and coloured #e74c3c.
        assertEquals("1/4 (0%)", console.hud("steve", "#BlocchioFarmingPercentLabel.TextSpans"));
        assertEquals("(Left: 0, Top: 0, Width: 150, Height: 8)", console.hud("steve", "#BlocchioFarmingGrowthBarFill.Anchor"));
        assertEquals("#e74c3c", console.hud("steve", "#BlocchioFarmingGrowthBarFill.Background.Color"));

        // At growth 4.0 the label reads "4/4 (100%)" and the fill turns #22c55e.
        console.run("crop 0 1 3 Default 4.0", "wait 250");
        assertEquals("4/4 (100%)", console.hud("steve", "#BlocchioFarmingPercentLabel.TextSpans"));
        assertEquals("#22c55e", console.hud("steve", "#BlocchioFarmingGrowthBarFill.Background.Color"));

        // An unknown crop type hides the farming panel.
        console.run("crop 0 1 3 Missing 1.0", "wait 250");
        assertEquals("false", console.hud("steve", "#BlocchioLookFarmingHud.Visible"));
    }

    @Test
    void healthTextBarAndStatus() throws Exception {
        Console console = joined();
        // This boar has health 37.4 of 80 and no custom name; with numeric display chosen, the
        // label reads 37/80 and the bar stays hidden.
        console.run("spawn Boar 0.5 1.6 4.5 37.4 80", "steve /blocchio config",
            "change steve #EntityHealthDisplayDropdown.Value numeric", "click steve #ApplyButton", "wait 250");
        assertEquals("37/80", console.hud("steve", "#BlocchioEntityHealthLabel.TextSpans"));
        assertEquals("true", console.hud("steve", "#BlocchioEntityHealthLabel.Visible"));
        assertEquals("false", console.hud("steve", "#BlocchioEntityHealthBarBack.Visible"));
        // With no custom name, the name label falls back to Entity.
        assertEquals("Entity", console.hud("steve", "#BlocchioEntityNameLabel.TextSpans"));

        console.run("change steve #EntityHealthDisplayDropdown.Value bar", "click steve #ApplyButton",
            "spawn Boar 0.5 1.6 3.5 0 80", "wait 250");
        // At 0 health, the bar fill is still 1 wide rather than 0.
        assertEquals("(Left: 0, Top: 0, Width: 1, Height: 8)", console.hud("steve", "#BlocchioEntityHealthBarFill.Anchor"));

        // With health display off, the label and the bar are both hidden, whichever display mode
        // is chosen.
        console.run("change steve #ShowEntityHealthCheckBox.Value false", "click steve #ApplyButton", "wait 250");
        assertEquals("false", console.hud("steve", "#BlocchioEntityHealthLabel.Visible"));
        assertEquals("false", console.hud("steve", "#BlocchioEntityHealthBarBack.Visible"));

        // A player as the target shows the player's name and the status Player.
        console.run("join alex", "tp alex 0.5 1.6 2.5", "wait 250");
        assertEquals("alex", console.hud("steve", "#BlocchioEntityNameLabel.TextSpans"));
        assertEquals("Player", console.hud("steve", "#BlocchioEntityStatusLabel.TextSpans"));
    }

    @Test
    void autoWidthScalesAndKeepsThePresetEdges() throws Exception {
        Console console = joined();
        console.run("setblock 0 1 3 Cozy_Lantern_Brass_Hanging_Chain", "wait 250");
        // The lantern's longer name widens the medium panel from 320 to 390, with Left 8 and Top
        // 185 kept.
        assertEquals("(Height: 150, Width: 390, Left: 8, Top: 185)", console.hud("steve", "#ProbeHudAnchor.Anchor"));
        console.run("setblock 0 1 3 Furniture_Painting_Sunset", "steve /blocchio size small",
            "steve /blocchio pos top_right", "wait 250");
        // With small and top_right, the width is 452, which matches round(502 × 0.9), and Right 10
        // and Top 10 of the preset are kept.
        assertEquals("(Height: 135, Width: 452, Right: 10, Top: 10)", console.hud("steve", "#ProbeHudAnchor.Anchor"));
    }
}
