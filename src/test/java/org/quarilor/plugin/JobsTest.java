/*
 * Plays each user-facing job of the plug-in from end to end. Every test writes any config it needs
 * into a fresh temporary directory and starts a server through Console. It then runs console lines
 * such as join, setblock, click and change, and checks the printed output, a property read by
 * selector from the HUD or page document, or the settings file the plug-in saves. The static
 * helpers setting and read are shared with RulesTest for looking up saved values. The wait lines
 * give the plug-in's periodic updates time to run before anything is read.
 */
package org.quarilor.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.quarilor.plugin.api.BlocchioAPI;

/** One test for each job of the plug-in, played through the stand-in server's console. */
class JobsTest {
    /**
     * JUnit gives each test its own empty directory, so config and settings files written by one
     * test never reach another.
     */
    @TempDir
    Path data;

    /** steve joined, HUD attached, looking at the block at 0 1 3 (set by the caller). */
    private Console joined() throws Exception {
        // No one else is online; after join, the wait 250 lets the HUD attach, which
        // loadNormalizesConfigAndRegistersCommandAndEvents shows as "steve hud Blocchio shown"
        // after the same two lines.
        Console console = new Console(data);
        console.run("join steve", "wait 250");
        return console;
    }

    /** A saved per-player setting, or null. */
    static String setting(Path data, String player, String field) throws Exception {
        Path file = data.resolve("player-settings.properties");
        // Offline players get the name-based UUID of "OfflinePlayer:" plus the name. Saved fields
        // are keyed as uuid.field, for example <uuid>.name_color.
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + player).getBytes(StandardCharsets.UTF_8));
        // When the plug-in has not written the file yet, this returns null rather than throwing.
        return Files.exists(file) ? read(file).getProperty(uuid + "." + field) : null;
    }

    static Properties read(Path file) throws Exception {
        // java.util.Properties does the parsing, so escapes, comments and line continuations
        // follow its rules.
        Properties props = new Properties();
        try (var in = Files.newInputStream(file)) {
            props.load(in);
        }
        return props;
    }

    @Test
    void loadNormalizesConfigAndRegistersCommandAndEvents() throws Exception {
        // The values are broken on purpose: "yes" for a boolean, a block range max of 5 below its
        // min of 10, and a default of 50 above both.
        Files.writeString(data.resolve("config.properties"),
            "commands.require_permission=yes\nlimits.block_range.min=10\nlimits.block_range.max=5\ndefaults.block_range=50\n");
        Console console = new Console(data);

        Properties config = read(data.resolve("config.properties"));
        // After loading, the file is rewritten in normal form: "yes" becomes true, the max is
        // raised to the min of 10, the default is clamped to that max of 10, and the missing
        // dev_mode key is added as false.
        assertEquals("true", config.getProperty("commands.require_permission"));
        assertEquals("10", config.getProperty("limits.block_range.max"));
        assertEquals("10", config.getProperty("defaults.block_range"));
        assertEquals("false", config.getProperty("defaults.dev_mode"));
        // The command exists but refuses console senders.
        assertTrue(console.run("console /blocchio").contains("can only be executed by a player"));
        assertTrue(console.run("join steve", "wait 250").contains("steve hud Blocchio shown"));
    }

    @Test
    void hudFollowsThePlayer() throws Exception {
        // alex is online from the start, but a HUD appears for alex only after a delay: not after
        // waits totalling 2850, but by 3150.
        Console console = new Console(data, "alex");
        assertTrue(console.run("join steve", "wait 250").contains("steve hud Blocchio shown"));
        assertFalse(console.run("wait 2600").contains("alex hud"));
        assertTrue(console.run("wait 300").contains("alex hud Blocchio shown"));
        // Leaving takes the player's HUD away.
        assertTrue(console.run("leave steve").contains("steve hud Blocchio removed"));
    }

    @Test
    void blockPanelShowsTheTargetAndHidesOnNothing() throws Exception {
        Console console = joined();
        // Rock_Stone resolves to the display name Stone, category Rocks and origin vanilla, and
        // its id doubles as the icon's item id; a vanilla block keeps the mod tag row hidden.
        console.run("setblock 0 1 3 Rock_Stone", "wait 250");
        assertEquals("true", console.hud("steve", "#BlocchioLookBlockHud.Visible"));
        assertEquals("Stone", console.hud("steve", "#BlocchioNameLabel.TextSpans"));
        assertEquals("Rock_Stone", console.hud("steve", "#BlocchioIdLabel.TextSpans"));
        assertEquals("Rocks", console.hud("steve", "#BlocchioCategoryLabel.TextSpans"));
        assertEquals("vanilla", console.hud("steve", "#BlocchioOriginLabel.TextSpans"));
        assertEquals("Rock_Stone", console.hud("steve", "#BlocchioItemIcon.ItemId"));
        assertEquals("false", console.hud("steve", "#BlocchioModTagRow.Visible"));

        // A block that a mod supplies switches the origin to modded and fills the MOD: line with
        // the mod's name.
        console.run("setblock 0 1 3 Cozy_Lantern_Brass_Hanging_Chain", "wait 250");
        assertEquals("modded", console.hud("steve", "#BlocchioOriginLabel.TextSpans"));
        assertEquals("MOD: CozyMod", console.hud("steve", "#BlocchioModFullLabel.TextSpans"));

        // Looking at a point with no block in between leaves no target, so the block panel hides.
        console.run("look steve 0.5 20 0.5", "wait 250");
        assertEquals("false", console.hud("steve", "#BlocchioLookBlockHud.Visible"));
    }

    @Test
    void developerModeShowsBlockDetailsAndGrowsThePanel() throws Exception {
        Console console = joined();
        // The trailing 3 is the block's rotation index, which developer mode shows as "3 (270°)"
        // and as Yaw 270.
        console.run("setblock 0 1 3 Rock_Stone 3", "wait 250");
        assertTrue(console.run("steve /blocchio dev", "wait 250").contains("Developer mode is now ON"));
        assertEquals("true", console.hud("steve", "#BlocchioDevRow.Visible"));
        assertEquals("Pos  0, 1, 3", console.hud("steve", "#BlocchioDevPosLabel.TextSpans"));
        assertEquals("ID  1", console.hud("steve", "#BlocchioDevIdLabel.TextSpans"));
        assertEquals("Rot Index  3 (270°)", console.hud("steve", "#BlocchioDevRotIdxLabel.TextSpans"));
        assertEquals("Yaw  270", console.hud("steve", "#BlocchioDevYawLabel.TextSpans"));
        // The dev rows make the block panel taller: its anchor height is 197 with them and 82
        // without, a difference of 115.
        assertEquals("(Height: 197)", console.hud("steve", "#BlocchioLookBlockHud.Anchor"));

        // The same command toggles the mode back off and the panel shrinks again.
        console.run("steve /blocchio dev", "wait 250");
        assertEquals("false", console.hud("steve", "#BlocchioDevRow.Visible"));
        assertEquals("(Height: 82)", console.hud("steve", "#BlocchioLookBlockHud.Anchor"));
    }

    @Test
    void entityPanelShowsNameIdStatusAndHealth() throws Exception {
        Console console = joined();
        // The numbers after the position are current and maximum health (12 of 20), and the words
        // after them become the entity's displayed name.
        console.run("spawn Sheep 0.5 1.6 4.5 12 20 Dolly the Sheep", "wait 250");
        assertEquals("true", console.hud("steve", "#BlocchioLookEntityHud.Visible"));
        assertEquals("Dolly the Sheep", console.hud("steve", "#BlocchioEntityNameLabel.TextSpans"));
        assertEquals("#2", console.hud("steve", "#BlocchioEntityIdLabel.TextSpans"));
        assertEquals("Entity", console.hud("steve", "#BlocchioEntityStatusLabel.TextSpans"));
        // Without a registered icon, the icon path is built from the role name, here Sheep.
        assertEquals("Icons/ModelsGenerated/Sheep.png", console.hud("steve", "#BlocchioEntityIcon.AssetPath"));
        assertEquals("true", console.hud("steve", "#BlocchioEntityHealthBarBack.Visible"));
        // At 12 of 20 health, the bar fill is 90 wide.
        assertEquals("(Left: 0, Top: 0, Width: 90, Height: 8)", console.hud("steve", "#BlocchioEntityHealthBarFill.Anchor"));
    }

    @Test
    void farmingPanelShowsCropAndSuppressesTheEntityPanel() throws Exception {
        Console console = joined();
        // The sheep stands further along the same line of sight as the crop. The crop line sets
        // the crop type Default, growth 1.5 and generation 2, with no watered or fertilized flag.
        console.run("spawn Sheep 0.5 1.6 6.5", "setblock 0 1 3 Plant_Crop_Wheat", "look steve 0.5 1.5 3.5",
            "crop 0 1 3 Default 1.5 2", "wait 250");
        assertEquals("true", console.hud("steve", "#BlocchioLookFarmingHud.Visible"));
        assertEquals("Crop: Default", console.hud("steve", "#BlocchioFarmingNameLabel.TextSpans"));
        // Growth 1.5 is shown as stage 2 of 4 at 33%.
        assertEquals("2/4 (33%)", console.hud("steve", "#BlocchioFarmingPercentLabel.TextSpans"));
        assertEquals("Gen 2", console.hud("steve", "#BlocchioFarmingGenerationLabel.TextSpans"));
        assertEquals("Needs Water | Needs Fertilizer", console.hud("steve", "#BlocchioFarmingStatusLabel.TextSpans"));
        assertEquals("#ef8120", console.hud("steve", "#BlocchioFarmingGrowthBarFill.Background.Color"));
        // While a crop is targeted, the entity panel stays hidden even with an entity in view.
        assertEquals("false", console.hud("steve", "#BlocchioLookEntityHud.Visible"));

        // With both watered and fertilized set, the status text is empty and the bar changes
        // colour.
        console.run("crop 0 1 3 Default 3.2 0 watered fertilized", "wait 250");
        assertEquals("", console.hud("steve", "#BlocchioFarmingStatusLabel.TextSpans"));
        assertEquals("#22c55e", console.hud("steve", "#BlocchioFarmingGrowthBarFill.Background.Color"));

        Files.writeString(data.resolve("config.properties"), "defaults.farming.show_crop_name=false\n");
        // A new Console in the same directory reads the rewritten config, so this server starts
        // with the crop name turned off by default.
        Console noCropName = new Console(data);
        noCropName.run("join alex", "wait 250", "setblock 0 1 3 Plant_Crop_Wheat", "look alex 0.5 1.5 3.5",
            "crop 0 1 3 Default 1.5 2", "wait 250");
        assertEquals("true", noCropName.hud("alex", "#BlocchioLookFarmingHud.Visible"));
        assertEquals("false", noCropName.hud("alex", "#BlocchioFarmingNameLabel.Visible"));
    }

    @Test
    void autoWidthWidensForLongNamesAndReturnsToThePreset() throws Exception {
        Console console = joined();
        console.run("setblock 0 1 3 Furniture_Painting_Sunset", "wait 250");
        // A long block name widens the panel from the medium preset's 320 to 502 while Left 8 and
        // Top 185 stay put.
        assertEquals("(Height: 150, Width: 502, Left: 8, Top: 185)", console.hud("steve", "#ProbeHudAnchor.Anchor"));
        console.run("setblock 0 1 3 Empty", "wait 250");
        // Once there is no target, the width returns to the preset's 320.
        assertEquals("(Height: 150, Width: 320, Left: 8, Top: 185)", console.hud("steve", "#ProbeHudAnchor.Anchor"));

        // With auto width unchecked and applied, the same long name keeps the preset width.
        console.run("setblock 0 1 3 Furniture_Painting_Sunset", "wait 250", "steve /blocchio config",
            "change steve #AutoWidthCheckBox.Value false", "click steve #ApplyButton", "wait 250");
        assertEquals("(Height: 150, Width: 320, Left: 8, Top: 185)", console.hud("steve", "#ProbeHudAnchor.Anchor"));
    }

    @Test
    void toggleAndHelpCommands() throws Exception {
        Console console = joined();
        // A bare /blocchio toggles the HUD, and /bl and /bloc are aliases that take the same
        // subcommands.
        assertTrue(console.run("steve /blocchio").contains("HUD is now OFF"));
        assertTrue(console.run("steve /bl").contains("HUD is now ON"));
        assertTrue(console.run("steve /bloc off").contains("HUD is now OFF"));
        assertTrue(console.run("steve /blocchio on").contains("HUD is now ON"));
        // "toggle toggle" flips the state, while "toggle" with no option prints the usage line
        // instead.
        assertTrue(console.run("steve /blocchio toggle toggle").contains("HUD is now OFF"));
        assertTrue(console.run("steve /blocchio toggle").contains("Usage: /blocchio toggle off"));
        assertTrue(console.run("steve /blocchio toggle maybe").contains("Invalid toggle option"));
        assertTrue(console.run("steve /blocchio --help").contains("Aliases: /bloc, /bl"));
        assertTrue(console.run("steve /blocchio fly").contains("Unknown subcommand: fly"));
        assertTrue(console.run("console /blocchio").contains("can only be executed by a player"));
    }

    @Test
    void positionCommandMovesTheHud() throws Exception {
        Console console = joined();
        // Presets set their own edges: top_right anchors Right 10 and Top 10 and drops Left.
        assertTrue(console.run("steve /blocchio pos top_right").contains("Position updated to: top_right"));
        assertEquals("(Height: 150, Width: 320, Right: 10, Top: 10)", console.hud("steve", "#ProbeHudAnchor.Anchor"));
        assertTrue(console.run("steve /blocchio pos").contains("Usage: /blocchio pos top_right"));
        // An invalid position prints an error and leaves the anchor exactly as it was.
        assertTrue(console.run("steve /blocchio pos middle").contains("Invalid position"));
        assertEquals("(Height: 150, Width: 320, Right: 10, Top: 10)", console.hud("steve", "#ProbeHudAnchor.Anchor"));
    }

    @Test
    void sizeCommandRescalesTheHudAndFonts() throws Exception {
        Console console = joined();
        // large scales by 1.2, so the height goes from 150 to 180 and the width from 320 to 384;
        // the name label's font size becomes 19.
        assertTrue(console.run("steve /blocchio size large").contains("Size updated to: large"));
        assertEquals("(Height: 180, Width: 384, Left: 8, Top: 185)", console.hud("steve", "#ProbeHudAnchor.Anchor"));
        assertEquals("19", console.hud("steve", "#BlocchioNameLabel.Style.FontSize"));
        assertTrue(console.run("steve /blocchio size").contains("Usage: /blocchio size medium"));
        assertTrue(console.run("steve /blocchio size huge").contains("Invalid size"));
    }

    @Test
    void settingsPageAppliesResetsAndCloses() throws Exception {
        Console console = joined();
        // The page opens with the player's current values, so the size dropdown shows the small
        // set just before, and the General tab is open first.
        console.run("steve /blocchio size small", "steve /blocchio config");
        assertEquals("small", console.page("steve", "#SizeDropdown.Value"));
        assertEquals("true", console.page("steve", "#GeneralTabContent.Visible"));

        // A tab button swaps the visible content, and a section toggle collapses its section.
        console.run("click steve #TabBlockButton", "click steve #NameSectionToggle");
        assertEquals("true", console.page("steve", "#BlockTabContent.Visible"));
        assertEquals("false", console.page("steve", "#NameSectionContent.Visible"));

        // These changes only preview on the page's own sample labels. Nothing is saved yet, so
        // name_color still holds the default #f8fafc.
        console.run("change steve #NameColorPicker.Color #ff0000", "change steve #ShowBlockIdCheckBox.Value false");
        assertEquals("#ff0000", console.page("steve", "#BlocchioNameLabel.Style.TextColor"));
        assertEquals("false", console.page("steve", "#BlocchioIdLabel.Visible"));
        assertEquals("#f8fafc", setting(data, "steve", "name_color"));

        // Apply saves every field the page sends, including the range and the hidden id line, and
        // repaints the live HUD with them.
        console.run("change steve #BlockRangeSlider.Value 12", "change steve #CustomLayoutCheckBox.Value true",
            "click steve #ApplyButton");
        assertEquals("#ff0000", setting(data, "steve", "name_color"));
        assertEquals("false", setting(data, "steve", "show_block_id"));
        assertEquals("12", setting(data, "steve", "block_range"));
        assertEquals("#ff0000", console.hud("steve", "#BlocchioNameLabel.Style.TextColor"));

        // Reset puts the default values back on the page and on the HUD preview.
        console.run("click steve #ResetButton");
        assertEquals("medium", console.page("steve", "#SizeDropdown.Value"));
        assertEquals("#f8fafc", console.page("steve", "#NameColorPicker.Color"));
        assertEquals("#f8fafc", console.hud("steve", "#BlocchioNameLabel.Style.TextColor"));
        assertEquals("false", console.page("steve", "#CustomLayoutCheckBox.Value"));

        // Reset is not saved on its own; only this Apply writes custom_layout_enabled=false and
        // returns the HUD to the default anchor.
        console.run("click steve #ApplyButton");
        assertEquals("false", setting(data, "steve", "custom_layout_enabled"));
        assertEquals("(Height: 150, Width: 320, Left: 8, Top: 185)", console.hud("steve", "#ProbeHudAnchor.Anchor"));

        console.run("click steve #CloseButton");
        assertFalse(console.hasPage("steve"));
    }

    @Test
    void layoutEditorPreviewsAppliesResetsAndCloses() throws Exception {
        // A config max for the layout editor's X axis becomes the slider's Max.
        Files.writeString(data.resolve("config.properties"), "limits.layout_editor.x.max=640\n");
        Console console = joined();
        console.run("steve /blocchio config", "change steve #CustomLayoutCheckBox.Value true",
            "click steve #OpenLayoutEditorButton");
        assertEquals("640", console.page("steve", "#XSlider.Max"));

        // Dragging a slider moves the HUD at once, but nothing is written to the settings file.
        console.run("change steve #XSlider.Value 300");
        assertEquals("(Height: 150, Width: 320, Left: 300, Top: 185)", console.hud("steve", "#ProbeHudAnchor.Anchor"));
        assertNotEquals("300", setting(data, "steve", "custom_layout_x"));

        // Closing without Apply drops the preview and puts the HUD back at its saved position.
        console.run("click steve #CloseButton");
        assertFalse(console.hasPage("steve"));
        assertEquals("(Height: 150, Width: 320, Left: 8, Top: 185)", console.hud("steve", "#ProbeHudAnchor.Anchor"));

        // Apply saves both coordinates and anchors the HUD at Left 300, Top 40.
        console.run("steve /blocchio config", "click steve #OpenLayoutEditorButton",
            "change steve #XSlider.Value 300", "change steve #YSlider.Value 40", "click steve #ApplyButton");
        assertEquals("300", setting(data, "steve", "custom_layout_x"));
        assertEquals("(Height: 150, Width: 320, Left: 300, Top: 40)", console.hud("steve", "#ProbeHudAnchor.Anchor"));

        // Reset sets the sliders to 0 and the HUD follows to Left 0, Top 0.
        console.run("click steve #ResetButton");
        assertEquals("0", console.page("steve", "#XSlider.Value"));
        assertEquals("(Height: 150, Width: 320, Left: 0, Top: 0)", console.hud("steve", "#ProbeHudAnchor.Anchor"));
    }

    @Test
    void commandsNeedThePermissionOnlyWhenConfigured() throws Exception {
        // With the permission required, commands are refused until steve is granted the blocchio
        // permission.
        Files.writeString(data.resolve("config.properties"), "commands.require_permission=true\n");
        Console console = joined();
        assertTrue(console.run("steve /blocchio size small").contains("do not have permission"));
        assertTrue(console.run("grant steve blocchio", "steve /blocchio size small").contains("Size updated to: small"));

        // With the permission not required, a new server run lets alex change the size without any
        // grant.
        Files.writeString(data.resolve("config.properties"), "commands.require_permission=false\n");
        Console open = new Console(data);
        assertTrue(open.run("join alex", "alex /blocchio size large").contains("Size updated to: large"));
    }

    @Test
    void settingsSurviveARestartWithinTheLimits() throws Exception {
        Console console = joined();
        // Each command is saved as soon as it runs, with no page or Apply step.
        console.run("steve /blocchio pos bottom_left", "steve /blocchio size large", "steve /blocchio dev");
        Path settings = data.resolve("player-settings.properties");
        // The saved block range is raised by hand to 99, above the allowed range.
        Files.writeString(settings, Files.readString(settings).replace("block_range=5", "block_range=99"));

        Console restarted = new Console(data);
        // Settings are read back after a restart: bottom_left anchors Left 10 and Bottom 10 at the
        // large size, developer mode stays on, and the block range is clamped to 20.
        restarted.run("join steve", "wait 250", "setblock 0 1 3 Rock_Stone", "wait 250", "steve /blocchio config");
        assertEquals("(Height: 180, Width: 384, Left: 10, Bottom: 10)", restarted.hud("steve", "#ProbeHudAnchor.Anchor"));
        assertEquals("true", restarted.hud("steve", "#BlocchioDevRow.Visible"));
        assertEquals("20", restarted.page("steve", "#BlockRangeSlider.Value"));
    }

    @Test
    void registeredEntityIconsReplaceTheRoleIcon() throws Exception {
        Console console = joined();
        try {
            // The role key is given with surrounding spaces and trailing marks, yet the icon still
            // applies to the Sheep entity.
            console.run("call org.quarilor.plugin.api.BlocchioAPI#registerEntityIcon  Sheep!!  MyMod:Sheep_Icon.png",
                "spawn Sheep 0.5 1.6 4.5", "wait 250");
            assertEquals("MyMod:Sheep_Icon.png", console.hud("steve", "#BlocchioEntityIcon.AssetPath"));
            console.run("spawn Goat 0.5 1.6 3.5", "wait 250");
            assertEquals("Icons/ModelsGenerated/Goat.png", console.hud("steve", "#BlocchioEntityIcon.AssetPath"));
            // Unregistering with SHEEP in upper case clears the entry; moving steve past the goat
            // makes the sheep the target again, and it falls back to the role icon.
            console.run("call org.quarilor.plugin.api.BlocchioAPI#unregisterEntityIcon SHEEP", "tp steve 0.5 1.6 4", "wait 250");
            assertEquals("Icons/ModelsGenerated/Sheep.png", console.hud("steve", "#BlocchioEntityIcon.AssetPath"));
        } finally {
            // The icon registry is reached through static methods, so the entry is removed in
            // finally even when an assertion fails.
            BlocchioAPI.unregisterEntityIcon("sheep");
        }
        assertNull(BlocchioAPI.getRegisteredIcon("sheep"));
    }
}
