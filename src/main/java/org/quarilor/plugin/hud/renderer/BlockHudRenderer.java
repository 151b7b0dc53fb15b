/*
 * Fills a look-at HUD panel for the block a player is targeting. render casts a ray up to a
 * maximum distance, reads the hit block's type and item, and writes the name, item icon, ID,
 * category, origin and mod tag into both the LookHud state object and the HudUiAdapter element
 * selectors. When the feature is off, nothing is hit, or the chunk section cannot be read, hide
 * clears those same fields and elements so nothing stale stays on screen. Dev mode adds a position
 * and rotation panel through renderDevInfo and resizes the panel. A caller-supplied
 * BlockOriginResolver decides vanilla versus modded.
 */
package org.quarilor.plugin.hud.renderer;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.RotationTuple;
import com.hypixel.hytale.server.core.asset.type.item.config.Item;
import com.hypixel.hytale.server.core.asset.type.item.config.ItemCategory;
import com.hypixel.hytale.server.core.ui.Anchor;
import com.hypixel.hytale.server.core.ui.Value;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.chunk.section.BlockSection;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.hypixel.hytale.server.core.util.TargetUtil;

import java.lang.reflect.Method;
import java.util.Locale;

import javax.annotation.Nonnull;

import org.joml.Vector3i;
import org.quarilor.plugin.hud.LookHud;
import org.quarilor.plugin.hud.LookHudService;
import org.quarilor.plugin.hud.ui.HudUiAdapter;

/**
 * Renderer dedicato al blocco targetato.
 *
 * Usa callback per la risoluzione origine (vanilla/mod).
 */
public final class BlockHudRenderer {

    /** Callback per risolvere vanilla/mod dall'ID blocco. */
    public interface BlockOriginResolver {
        /**
         * Called once per render with the block asset ID, or "<null>" when the block type is
         * missing, and the item ID, which may be null. It must return a non-null origin, because
         * render reads vanilla() and ownerFull() without checking.
         */
        @Nonnull
        BlockOrigin resolve(@Nonnull String blockKey, String itemIdOrNull);
    }

    /**
     * vanilla picks the "vanilla" or "modded" label. ownerFull is shown as a mod tag only for
     * non-vanilla blocks, with everything up to the first colon removed.
     */
    public record BlockOrigin(boolean vanilla, @Nonnull String ownerFull) {}

    /**
     * Static helpers only, so no instances are created.
     */
    private BlockHudRenderer() {}

    /**
     * Tries each listed public no-arg method in order and returns the first non-empty String
     * result. A missing method or an exception thrown by invoke just moves on to the next name,
     * and a null msg fails every attempt, so the result is "". Callers read "" as "no readable
     * text" and fall back to IDs.
     */
    private static String tryResolveShownText(Message msg) {
        try {
            // Probe a few common plain-text accessor names via reflection.
            // If none exists, return empty so callers can fall back to IDs.
            String[] methods = new String[] {"toPlainText", "asPlainText", "getPlainText", "asString", "getString", "getText", "text"};
            for (String m : methods) {
                try {
                    Method mm = msg.getClass().getMethod(m);
                    Object out = mm.invoke(msg);
                    // Results that are not Strings, or are empty, are skipped. A translation
                    // message that only exposes an empty string therefore falls through to the
                    // next accessor.
                    if (out instanceof String s && !s.isEmpty()) return s;
                } catch (Throwable ignored) {
                    // try next
                }
            }
        } catch (Throwable ignored) {}
        return "";
    }

    public static void render(
            @Nonnull Ref<EntityStore> ref,
            @Nonnull LookHud hud,
            @Nonnull HudUiAdapter ui,
            @Nonnull Store<EntityStore> store,
            double blockMaxDistance,
            @Nonnull BlockOriginResolver originResolver
    ) {
        World world = store.getExternalData().getWorld();

        // The disabled check runs on every call, so turning the setting off clears the panel on
        // the next render pass.
        if (!hud.isBlockHudEnabled()) {
            hide(hud, ui);
            return;
        }

        // A null result means no block lies within blockMaxDistance of the entity, and the panel
        // is hidden.
        Vector3i blockTarget = TargetUtil.getTargetBlock(ref, blockMaxDistance, store);
        if (blockTarget == null) {
            hide(hud, ui);
            return;
        }

        // The section is looked up by world coordinates. A null section reference or a missing
        // BlockSection component both lead to hide rather than an exception.
        Ref<ChunkStore> sectionRef = world.getChunkStore()
                .getChunkSectionReferenceAtBlock(blockTarget.x, blockTarget.y, blockTarget.z);
        BlockSection targetChunk = sectionRef == null ? null :
                world.getChunkStore().getStore().getComponent(sectionRef, BlockSection.getComponentType());
        if (targetChunk == null) {
            hide(hud, ui);
            return;
        }

        // The section returns the numeric block id at these world coordinates, and the asset map
        // turns it into a BlockType. An unknown id gives a null type, which makes blockKey
        // "<null>" and leaves no item.
        int blockId = targetChunk.get(blockTarget.x, blockTarget.y, blockTarget.z);
        BlockType blockType = BlockType.getAssetMap().getAsset(blockId);

        String blockKey = blockType != null ? blockType.getId() : "<null>";
        Item item = blockType != null ? blockType.getItem() : null;
        String itemId = item != null ? item.getId() : null;

        // A block with an item gets a translatable name. Without an item, the raw block key is
        // shown.
        Message name = item != null ? Message.translation(item.getTranslationKey()) : Message.raw(blockKey);
        hud.setName(name);
        hud.setBlockVisible(true);

        // Hidden helper: approximate full name length for AutoWidth so it can expand for long block names.
        int extraHint = 0;
        // extraHint counts how many characters the name runs past the name threshold. The text is
        // first capped at AUTO_WIDTH_NAME_HINT_MAX_CHARS, or at 80 when that is not positive. For
        // example, with a threshold of 20, a 31-character resolved name gives a hint of 11. Any
        // exception leaves the hint at 0.
        try {
            String shown = tryResolveShownText(name);
            int cap = LookHudService.AUTO_WIDTH_NAME_HINT_MAX_CHARS > 0 ? LookHudService.AUTO_WIDTH_NAME_HINT_MAX_CHARS : 80;

            if (!shown.isEmpty()) {
                if (shown.length() > cap) shown = shown.substring(0, cap);
                extraHint = Math.max(extraHint,
                        Math.max(0, shown.length() - LookHudService.AUTO_WIDTH_NAME_THRESHOLD_CHARS));
            } else {
                // Fallback for items whose display text cannot be extracted safely: use the technical block/item ID length.
                String technicalName = itemId != null && !itemId.isEmpty() ? itemId : blockKey;
                // technicalName prefers a non-empty item ID and otherwise uses the block key.
                if (technicalName != null && !technicalName.isEmpty()) {
                    int len = Math.min(cap, technicalName.length());

                    // Painting special-case: ids may be short, but the in-game label can be longer.
                    // We expose translation key length as a hint so AutoWidth expands even if the ID is short.
                    boolean paintingLike = false;
                    String key = item != null ? item.getTranslationKey() : null;
                    try {
                        // The match is a case-insensitive substring test on either the technical
                        // name or the translation key. Lowercasing uses Locale.ROOT so the result
                        // does not depend on the server locale.
                        if (technicalName.toLowerCase(Locale.ROOT).contains("painting")) {
                            paintingLike = true;
                        } else if (key != null && key.toLowerCase(Locale.ROOT).contains("painting")) {
                            paintingLike = true;
                        }
                    } catch (Throwable ignored2) {
                        // ignore
                    }

                    // For painting-like entries, the translation key length, capped, can raise len
                    // above the ID length.
                    if (paintingLike && key != null && !key.isEmpty()) {
                        len = Math.max(len, Math.min(cap, key.length()));
                    }

                    // If it still looks like painting, apply a conservative fallback so long painting names
                    // can expand even when the localized label cannot be resolved.
                    if (paintingLike) {
                        // A positive fallback constant sets a minimum length for painting-like
                        // entries; a zero or negative value leaves len unchanged.
                        int minLen = LookHudService.AUTO_WIDTH_PAINTING_FALLBACK_NAME_CHARS;
                        if (minLen > 0) {
                            len = Math.max(len, Math.min(cap, minLen));
                        }
                    }
                    // For example, len 26 with a threshold of 20 gives 6; a len under the
                    // threshold gives 0, never a negative value.
                    extraHint = Math.max(extraHint, Math.max(0, len - LookHudService.AUTO_WIDTH_NAME_THRESHOLD_CHARS));
                }
            }
        } catch (Throwable ignored) {}

        // The root panel is made visible only after every hide path has been passed.
        ui.setVisible("#BlocchioLookBlockHud", true);

        // The icon is shown only when there is a non-empty item ID. HUD state and the UI element
        // are updated together so they stay in step.
        if (itemId != null && !itemId.isEmpty()) {
            hud.setItemId(itemId);
            hud.setItemIconVisible(true);
            ui.setVisible("#BlocchioItemIcon", true);
            ui.setItemId("#BlocchioItemIcon", itemId);
        } else {
            hud.setItemIconVisible(false);
            ui.setVisible("#BlocchioItemIcon", false);
        }

        // The ID text is always stored on the HUD. The label's visibility and content follow
        // isShowBlockId, and a hidden label is given empty text.
        Message idMsg = Message.raw(blockKey != null ? blockKey : "");
        hud.setBlockId(idMsg);
        ui.setVisible("#BlocchioIdLabel", hud.isShowBlockId());
        ui.setTextSpans("#BlocchioIdLabel", hud.isShowBlockId() ? idMsg : Message.raw(""));

        // Approximate ID length for AutoWidth: ensure long block IDs expand the panel.
        try {
            if (hud.isShowBlockId() && blockKey != null) {
                // The key length plus two is compared with the ID threshold. For example, a
                // 30-character key with a threshold of 24 gives 8, and that raises extraHint only
                // if it is larger than the name hint.
                extraHint = Math.max(extraHint, Math.max(0, (2 + blockKey.length()) - LookHudService.AUTO_WIDTH_ID_THRESHOLD_CHARS));
            }
        } catch (Throwable ignored2) {}

        // ── Block category (from item.getCategories()) ──
        // Use the first non-empty category ID; prefer its asset name, and strip any dotted prefix.
        String categoryId = null;
        try {
            // Null and empty entries are skipped, and the first usable category wins. A null
            // categories array leaves categoryId null, which takes the no-category branch below.
            String[] categories = item != null ? item.getCategories() : null;
            if (categories != null) {
                for (String c : categories) {
                    if (c != null && !c.isEmpty()) {
                        // Use first category that is non-empty
                        categoryId = c;
                        break;
                    }
                }
            }
        } catch (Throwable ignored) {}

        if (categoryId != null && !categoryId.isEmpty()) {
            // Prefer the category asset's name when available
            String categoryName = categoryId;
            try {
                // The asset's name replaces the ID only when it is non-empty. A failed lookup
                // keeps the raw category ID.
                ItemCategory category = ItemCategory.getAssetMap().getAsset(categoryId);
                if (category != null && category.getName() != null && !category.getName().isEmpty()) {
                    categoryName = category.getName();
                }
            } catch (Throwable ignored) {}

            Message categoryMsg;
            // If categoryName is a dotted path, keep only the last segment
            if (categoryName.contains(".")) {
                String shortCategory = categoryName;
                int lastDot = shortCategory.lastIndexOf('.');
                // "Blocks.Rocks" becomes "Rocks". A name ending in a dot is kept whole, because
                // nothing follows the last dot.
                if (lastDot >= 0 && lastDot + 1 < shortCategory.length()) {
                    shortCategory = shortCategory.substring(lastDot + 1);
                }
                categoryMsg = Message.raw(shortCategory);
            } else {
                categoryMsg = Message.raw(categoryName);
            }

            // The state label is hidden and cleared in both branches; only the category decides
            // whether the meta column is shown.
            hud.setMetaVisible(true);
            hud.setBlockCategory(categoryMsg);
            ui.setVisible("#BlocchioMetaCol", true);
            ui.setVisible("#BlocchioStateLabel", false);
            ui.setTextSpans("#BlocchioStateLabel", Message.raw(""));
            ui.setVisible("#BlocchioCategoryLabel", hud.isShowBlockCategory());
            ui.setTextSpans("#BlocchioCategoryLabel", hud.isShowBlockCategory() ? categoryMsg : Message.raw(""));
        } else {
            hud.setMetaVisible(false);
            hud.setBlockState(Message.raw(""));
            hud.setBlockCategory(Message.raw(""));
            ui.setVisible("#BlocchioMetaCol", false);
            ui.setVisible("#BlocchioStateLabel", false);
            ui.setTextSpans("#BlocchioStateLabel", Message.raw(""));
            // Even with no category, the label's visibility still follows the setting, so it shows
            // as an empty label.
            ui.setVisible("#BlocchioCategoryLabel", hud.isShowBlockCategory());
            ui.setTextSpans("#BlocchioCategoryLabel", Message.raw(""));
        }

        // The resolver always runs, even when the origin label is hidden, because the mod tag
        // decision below also needs its result.
        BlockOrigin origin = originResolver.resolve(blockKey, itemId);
        Message originMsg = Message.raw(origin.vanilla() ? "vanilla" : "modded");
        hud.setBlockOrigin(originMsg);
        ui.setVisible("#BlocchioOriginLabel", hud.isShowBlockOrigin());
        ui.setTextSpans("#BlocchioOriginLabel", hud.isShowBlockOrigin() ? originMsg : Message.raw(""));

        // The mod tag needs all of these: the setting on, a non-vanilla origin, and a non-empty
        // owner.
        if (hud.isShowModTag() && !origin.vanilla() && origin.ownerFull() != null && !origin.ownerFull().isEmpty()) {
            String modDisplay = origin.ownerFull();
            try {
                int colon = modDisplay.indexOf(':');
                // "owner:pack" becomes "pack". An owner with no colon, or one ending in a colon,
                // is shown unchanged.
                if (colon >= 0 && (colon + 1) < modDisplay.length()) {
                    modDisplay = modDisplay.substring(colon + 1);
                }
            } catch (Throwable ignored) {}

            Message modMsg = Message.raw("MOD: " + modDisplay);
            hud.setModTagVisible(true);
            hud.setModTagText(modMsg);
            ui.setVisible("#BlocchioModTagRow", true);
            ui.setTextSpans("#BlocchioModFullLabel", modMsg);
        } else {
            hud.setModTagVisible(false);
            hud.setModTagText(Message.raw(""));
            ui.setVisible("#BlocchioModTagRow", false);
            ui.setTextSpans("#BlocchioModFullLabel", Message.raw(""));
        }

        // The name label is written last in the render pass.
        ui.setTextSpans("#BlocchioNameLabel", name);

        // Developer mode: expand panel and show position/rotation below the name
        if (hud.isDevMode()) {
            // The panel height is 197 in dev mode and 82 otherwise, multiplied by the HUD scale
            // and rounded. At scale 1.5 that gives 296 and 123.
            renderDevInfo(hud, ui, world, blockTarget, blockId, blockType);
            // Devmode height is 197, normal is 82, both scaled by the HUD scale
            Anchor devAnchor = new Anchor();
            devAnchor.setHeight(Value.of(Math.round(197f * hud.getScale())));
            ui.setAnchor("#BlocchioLookBlockHud", devAnchor);
        } else {
            // Clearing the dev row on every non-dev render removes leftover dev text as soon as
            // dev mode is switched off.
            hideDevRow(ui);
            // When devmode is off, shrink panel back to normal height
            Anchor normalAnchor = new Anchor();
            normalAnchor.setHeight(Value.of(Math.round(82f * hud.getScale())));
            ui.setAnchor("#BlocchioLookBlockHud", normalAnchor);
        }

        // Preserve existing maximum hint to avoid shrinking while hovering different targets.
        if (extraHint > hud.getAutoWidthHintLen()) {
            // The stored hint only grows here. A stored 12 with a new hint of 5 stays at 12, and
            // hide does not reset it either.
            hud.setAutoWidthHintLen(extraHint);
        }
    }

    /**
     * Renders the developer-mode info panel below the block name:
     *   Pos:       X, Y, Z
     *   ID:        (numeric ID)
     *   Rot Index: index and degrees
     *   Yaw, Pitch, Roll  ← as rich text spans (label + value)
     *
     * Shown only when hud.isDevMode() is true. Hidden otherwise.
     */
    private static void renderDevInfo(
            LookHud hud,
            HudUiAdapter ui,
            World world,
            Vector3i blockTarget,
            int numericBlockId,
            BlockType blockType
    ) {
        // Reads the same section that render already checked. If it is now missing, the method
        // returns without touching any dev UI elements.
        try {
            // Rotation: getRotationIndex() (each step = 90 deg); pitch/yaw/roll are read
            // from RotationTuple via reflection.
            Ref<ChunkStore> sectionRef = world.getChunkStore()
                    .getChunkSectionReferenceAtBlock(blockTarget.x, blockTarget.y, blockTarget.z);
            BlockSection chunk = sectionRef == null ? null :
                    world.getChunkStore().getStore().getComponent(sectionRef, BlockSection.getComponentType());
            if (chunk == null) return;

            int rotIdx = chunk.getRotationIndex(blockTarget.x, blockTarget.y, blockTarget.z);
            RotationTuple rotTuple = chunk.getRotation(blockTarget.x, blockTarget.y, blockTarget.z);

            // The degrees value is the rotation index times 90; for example, index 3 gives 270.
            int degrees = rotIdx * 90;
            // This placeholder stays for yaw, pitch and roll until a matching accessor returns a
            // non-null value.
            String yawStr   = "\u00e2\u20ac\u201d";
            String pitchStr = "\u00e2\u20ac\u201d";
            String rollStr  = "\u00e2\u20ac\u201d";
            if (rotTuple != null) {
                try {
                    // Scans every public method and uses only no-arg ones named getYaw/yaw,
                    // getPitch/pitch or getRoll/roll, matched case-insensitively, rendering each
                    // result with toString. An exception from any invoke ends the scan but keeps
                    // the values already found.
                    for (Method m : rotTuple.getClass().getMethods()) {
                        String n = m.getName();
                        if (m.getParameterCount() != 0) continue;
                        if (n.equalsIgnoreCase("getYaw")   || n.equalsIgnoreCase("yaw")) {
                            Object v = m.invoke(rotTuple); yawStr   = v != null ? v.toString() : "\u00e2\u20ac\u201d";
                        } else if (n.equalsIgnoreCase("getPitch") || n.equalsIgnoreCase("pitch")) {
                            Object v = m.invoke(rotTuple); pitchStr = v != null ? v.toString() : "\u00e2\u20ac\u201d";
                        } else if (n.equalsIgnoreCase("getRoll")  || n.equalsIgnoreCase("roll")) {
                            Object v = m.invoke(rotTuple); rollStr  = v != null ? v.toString() : "\u00e2\u20ac\u201d";
                        }
                    }
                } catch (Throwable ignored) {}
            }

            // The dev row is made visible before the labels are filled, so every label below is
            // written into a shown row.
            ui.setVisible("#BlocchioDevRow", true);

            // Header
            ui.setTextSpans("#BlocchioDevHeaderLabel",
                    Message.raw("Developer Mode").bold(true));

            // Position row
            ui.setTextSpans("#BlocchioDevPosLabel",
                    Message.raw("").insert(Message.raw("Pos  ").bold(true).color("#94a3b8"))
                               .insert(Message.raw(blockTarget.x + ", " + blockTarget.y + ", " + blockTarget.z).color("#e2e8f0")));

            // Block ID row
            ui.setTextSpans("#BlocchioDevIdLabel",
                    Message.raw("").insert(Message.raw("ID  ").bold(true).color("#94a3b8"))
                               .insert(Message.raw(String.valueOf(numericBlockId)).color("#e2e8f0")));

            // Rotation row — index + found pitch / yaw / roll via reflection
            ui.setTextSpans("#BlocchioDevRotIdxLabel",
                    Message.raw("").insert(Message.raw("Rot Index  ").bold(true).color("#94a3b8"))
                               .insert(Message.raw(rotIdx + " (" + degrees + "°)").color("#a78bfa")));
            ui.setTextSpans("#BlocchioDevYawLabel",
                    Message.raw("").insert(Message.raw("Yaw  ").bold(true).color("#94a3b8"))
                               .insert(Message.raw(yawStr).color("#e2e8f0")));
            ui.setTextSpans("#BlocchioDevPitchLabel",
                    Message.raw("").insert(Message.raw("Pitch  ").bold(true).color("#94a3b8"))
                               .insert(Message.raw(pitchStr).color("#e2e8f0")));
            ui.setTextSpans("#BlocchioDevRollLabel",
                    Message.raw("").insert(Message.raw("Roll  ").bold(true).color("#94a3b8"))
                               .insert(Message.raw(rollStr).color("#e2e8f0")));

        } catch (Throwable t) {
            // Any failure outside the reflection scan shows an error line in the position label
            // and blanks every other dev label.
            ui.setVisible("#BlocchioDevRow", true);
            ui.setTextSpans("#BlocchioDevHeaderLabel", Message.raw("⚙ Developer Mode").bold(true));
            ui.setTextSpans("#BlocchioDevPosLabel", Message.raw("Error reading block data").color("#f87171"));
            ui.setTextSpans("#BlocchioDevIdLabel", Message.raw(""));
            ui.setTextSpans("#BlocchioDevRotIdxLabel", Message.raw(""));
            ui.setTextSpans("#BlocchioDevYawLabel", Message.raw(""));
            ui.setTextSpans("#BlocchioDevPitchLabel", Message.raw(""));
            ui.setTextSpans("#BlocchioDevRollLabel", Message.raw(""));
        }
    }

    /**
     * Resets each HUD field that render sets, except the width hint, and hides or empties the
     * matching UI elements. The ID, origin and category labels keep visibility tied to their
     * settings but get empty text.
     */
    private static void hide(LookHud hud, HudUiAdapter ui) {
        hud.setName(Message.raw(""));
        hud.setBlockVisible(false);
        hud.setItemIconVisible(false);
        hud.setItemId("");
        hud.setBlockId(Message.raw(""));
        hud.setMetaVisible(false);
        hud.setBlockState(Message.raw(""));
        hud.setBlockOrigin(Message.raw(""));
        hud.setBlockCategory(Message.raw(""));
        hud.setModTagVisible(false);
        hud.setModTagText(Message.raw(""));

        ui.setVisible("#BlocchioLookBlockHud", false);
        ui.setVisible("#BlocchioItemIcon", false);
        ui.setVisible("#BlocchioMetaCol", false);
        ui.setVisible("#BlocchioStateLabel", false);
        ui.setTextSpans("#BlocchioStateLabel", Message.raw(""));
        // Visibility follows the setting even though the text is emptied.
        ui.setVisible("#BlocchioOriginLabel", hud.isShowBlockOrigin());
        ui.setTextSpans("#BlocchioOriginLabel", Message.raw(""));
        ui.setVisible("#BlocchioCategoryLabel", hud.isShowBlockCategory());
        ui.setTextSpans("#BlocchioCategoryLabel", Message.raw(""));
        ui.setVisible("#BlocchioModTagRow", false);
        ui.setTextSpans("#BlocchioModFullLabel", Message.raw(""));
        hideDevRow(ui);
        ui.setVisible("#BlocchioIdLabel", hud.isShowBlockId());
        ui.setTextSpans("#BlocchioIdLabel", Message.raw(""));
        ui.setTextSpans("#BlocchioNameLabel", Message.raw(""));
    }

    /**
     * Hides the dev container and blanks all seven dev labels. It is used both by hide and by
     * render when dev mode is off.
     */
    private static void hideDevRow(HudUiAdapter ui) {
        ui.setVisible("#BlocchioDevRow", false);
        ui.setTextSpans("#BlocchioDevHeaderLabel", Message.raw(""));
        ui.setTextSpans("#BlocchioDevPosLabel", Message.raw(""));
        ui.setTextSpans("#BlocchioDevIdLabel", Message.raw(""));
        ui.setTextSpans("#BlocchioDevRotIdxLabel", Message.raw(""));
        ui.setTextSpans("#BlocchioDevYawLabel", Message.raw(""));
        ui.setTextSpans("#BlocchioDevPitchLabel", Message.raw(""));
        ui.setTextSpans("#BlocchioDevRollLabel", Message.raw(""));
    }
}
