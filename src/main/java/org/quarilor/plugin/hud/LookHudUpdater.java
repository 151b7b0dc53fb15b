/*
 * Builds and pushes one look-at HUD frame per call: update runs the farming, entity and block
 * renderers into a shared UI command builder, then sends it to the HUD in a single update. The
 * block renderer gets a callback that finds a block's owner, first from the namespace before the
 * colon in its item or block id, then from a process-wide map of block keys to asset pack origins.
 * That map is built lazily once under a lock and then read without locking.
 */
package org.quarilor.plugin.hud;

import com.hypixel.hytale.assetstore.AssetPack;
import com.hypixel.hytale.assetstore.map.BlockTypeAssetMap;
import com.hypixel.hytale.common.plugin.PluginManifest;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.asset.AssetModule;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;

import org.quarilor.plugin.hud.renderer.BlockHudRenderer;
import org.quarilor.plugin.hud.renderer.EntityHudRenderer;
import org.quarilor.plugin.hud.renderer.FarmingHudRenderer;
import org.quarilor.plugin.hud.ui.HytaleHudUiAdapter;

public final class LookHudUpdater {
    /**
     * Guards the one-time build of BLOCK_ID_TO_ORIGIN so concurrent first lookups build it only
     * once.
     */
    private static final Object ORIGIN_LOCK = new Object();
    /**
     * Volatile so a thread reading it outside the lock sees the map only once it is fully built;
     * it stays null until the first pack-map lookup and is never reset, so packs added after that
     * build are not reflected.
     */
    private static volatile Map<String, String> BLOCK_ID_TO_ORIGIN;

    private LookHudUpdater() {
    }

    @Nonnull
    private static String resolveBlockOwnerFull(@Nonnull String blockKey, String itemId) {
        String ownerFull = "";
        // A non-empty item id wins over the block key here, but the pack-map fallback below always
        // looks up blockKey.
        String idForOrigin = (itemId != null && !itemId.isEmpty()) ? itemId : blockKey;
        if (idForOrigin != null) {
            int colon = idForOrigin.indexOf(':');
            // colon > 0 skips ids with no colon and ids starting with one, so ":x" gets no
            // namespace. Example: "core:Stone" gives "Hytale:Hytale" and "abc:Log" gives "abc".
            if (colon > 0) {
                String ns = idForOrigin.substring(0, colon);
                if (ns.equalsIgnoreCase("core")) {
                    ownerFull = "Hytale:Hytale";
                } else {
                    ownerFull = ns;
                }
            }
        }
        // Only ids without a usable namespace fall through to the pack origin map.
        if (ownerFull == null || ownerFull.isEmpty()) {
            String fromPack = getOriginFromPackMap(blockKey);
            if (fromPack != null && !fromPack.isEmpty()) {
                ownerFull = fromPack;
            }
        }
        return ownerFull != null ? ownerFull : "";
    }

    /**
     * Case-insensitive, so "hytale:hytale" also counts as vanilla.
     */
    private static boolean isVanillaOwner(String ownerFull) {
        return ownerFull != null && ownerFull.equalsIgnoreCase("Hytale:Hytale");
    }

    /**
     * Lowercases with Locale.ROOT to match the keys written by buildBlockOriginMap; returns null
     * when no pack lists the key.
     */
    private static String getOriginFromPackMap(@Nonnull String blockKey) {
        // Double-checked locking: the unlocked read serves the common case, and the re-read inside
        // the lock stops a second thread from rebuilding after the first has published.
        Map<String, String> map = BLOCK_ID_TO_ORIGIN;
        if (map == null) {
            synchronized (ORIGIN_LOCK) {
                map = BLOCK_ID_TO_ORIGIN;
                if (map == null) {
                    map = buildBlockOriginMap();
                    BLOCK_ID_TO_ORIGIN = map;
                }
            }
        }
        return map.get(blockKey.toLowerCase(Locale.ROOT));
    }

    @Nonnull
    private static Map<String, String> buildBlockOriginMap() {
        Map<String, String> out = new HashMap<>();
        try {
            BlockTypeAssetMap<String, BlockType> assetMap = BlockType.getAssetMap();
            for (AssetPack pack : AssetModule.get().getAssetPacks()) {
                if (pack == null) continue;
                Set<String> keys = assetMap.getKeysForPack(pack.getName());
                if (keys == null) continue;
                String origin = null;
                try {
                    PluginManifest manifest = pack.getManifest();
                    if (manifest != null) {
                        String group = manifest.getGroup();
                        String name = manifest.getName();
                        if (group != null && !group.isEmpty() && name != null && !name.isEmpty()) {
                            origin = group + ":" + name;
                        } else if (name != null && !name.isEmpty()) {
                            origin = name;
                        }
                    }
                } catch (Throwable ignored) {
                }
                // A missing manifest, or one that throws while being read, falls back to the
                // pack's own name.
                if (origin == null || origin.isEmpty()) {
                    origin = pack.getName();
                }

                for (String key : keys) {
                    if (key == null) continue;

                    // putIfAbsent lets the first pack in getAssetPacks order that lists a key win
                    // over later packs.
                    out.putIfAbsent(key.toLowerCase(Locale.ROOT), origin);
                }
            }

        } catch (Throwable ignored) {
        }

        // A failure while iterating leaves a partial or empty map, which the caller still caches,
        // so keys missing from it are not retried.
        return out;
    }

    /**
     * Order matters: the farming renderer runs first and its result is passed to the entity
     * renderer, then the block renderer runs; all three append to the same builder.
     */
    public static void update(@Nonnull Ref<EntityStore> ref, @Nonnull LookHud hud, double blockMaxDistance, double entityMaxDistance) {
        Store<EntityStore> store = ref.getStore();

        // Resets the width hint before any renderer runs this frame.
        hud.setAutoWidthHintLen(0);

        UICommandBuilder builder = new UICommandBuilder();
        HytaleHudUiAdapter ui = new HytaleHudUiAdapter(builder);


        boolean farmingActive = FarmingHudRenderer.render(ref, hud, ui, store, blockMaxDistance);
        EntityHudRenderer.render(ref, hud, ui, store, entityMaxDistance, farmingActive);
        BlockHudRenderer.render(ref, hud, ui, store, blockMaxDistance, (blockKey, itemId) -> {
            String ownerFull = resolveBlockOwnerFull(blockKey, itemId);
            boolean vanilla = isVanillaOwner(ownerFull);
            return new BlockHudRenderer.BlockOrigin(vanilla, ownerFull != null ? ownerFull : "");
        });
        // Sends every command collected this frame in one call.
        hud.update(false, builder);
    }
}
