// Part of the stand-in game server (see README): loads the stand-in's asset data file.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hypixel.hytale.assetstore.AssetPack;
import com.hypixel.hytale.common.plugin.PluginManifest;
import com.hypixel.hytale.protocol.Rangef;
import com.hypixel.hytale.server.core.asset.AssetModule;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.farming.FarmingData;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.farming.FarmingStageData;
import com.hypixel.hytale.server.core.asset.type.item.config.Item;
import com.hypixel.hytale.server.core.asset.type.item.config.ItemCategory;
import com.hypixel.hytale.server.core.modules.entitystats.asset.EntityStatType;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** Fills the asset maps and packs from standin-assets.json, once per process. */
final class Assets {
    static final Map<String, String> LANG = new HashMap<>();
    static String tilledSoil;

    private Assets() {
    }

    static synchronized void load() {
        if (tilledSoil != null) {
            return;
        }
        JsonObject root;
        try (InputStream in = Assets.class.getResourceAsStream("/standin-assets.json")) {
            root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (JsonElement p : root.getAsJsonArray("packs")) {
            JsonObject pack = p.getAsJsonObject();
            AssetModule.get().addAssetPack(new AssetPack(pack.get("name").getAsString(),
                PluginManifest.of(pack.get("group").getAsString(), pack.get("manifestName").getAsString())));
        }
        root.getAsJsonObject("itemCategories").entrySet().forEach(e ->
            ItemCategory.getAssetMap().put("Hytale", e.getKey(), new ItemCategory(e.getValue().getAsString())));
        root.getAsJsonArray("stats").forEach(s -> EntityStatType.getAssetMap().put("Hytale", s.getAsString(), new EntityStatType()));
        root.getAsJsonObject("lang").entrySet().forEach(e -> LANG.put(e.getKey(), e.getValue().getAsString()));
        for (JsonElement b : root.getAsJsonArray("blockTypes")) {
            JsonObject block = b.getAsJsonObject();
            String id = block.get("id").getAsString();
            Item item = null;
            if (block.has("translationKey")) {
                JsonArray categories = block.getAsJsonArray("categories");
                String[] names = new String[categories.size()];
                for (int i = 0; i < names.length; i++) {
                    names[i] = categories.get(i).getAsString();
                }
                item = new Item(id, block.get("translationKey").getAsString(), names);
            }
            BlockType.getAssetMap().put(block.get("pack").getAsString(), id,
                new BlockType(id, item, block.has("farming") ? farming(block.getAsJsonObject("farming")) : null));
        }
        tilledSoil = root.get("tilledSoil").getAsString();
    }

    /** Each stage set is a list of [min, max] durations in game seconds. */
    private static FarmingData farming(JsonObject sets) {
        Map<String, FarmingStageData[]> stages = new LinkedHashMap<>();
        sets.entrySet().forEach(set -> {
            JsonArray list = set.getValue().getAsJsonArray();
            FarmingStageData[] data = new FarmingStageData[list.size()];
            for (int i = 0; i < data.length; i++) {
                JsonArray range = list.get(i).getAsJsonArray();
                data[i] = new FarmingStageData(new Rangef(range.get(0).getAsFloat(), range.get(1).getAsFloat()));
            }
            stages.put(set.getKey(), data);
        });
        return new FarmingData(stages);
    }
}
