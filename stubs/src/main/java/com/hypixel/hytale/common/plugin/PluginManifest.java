// Stand-in for the game server's plug-in manifest: not the game server (see README).
package com.hypixel.hytale.common.plugin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/** The manifest.json of a plug-in or asset pack. */
public final class PluginManifest {
    private final JsonObject json;

    private PluginManifest(JsonObject json) {
        this.json = json;
    }

    public static PluginManifest parse(String text) {
        return new PluginManifest(JsonParser.parseString(text).getAsJsonObject());
    }

    public static PluginManifest of(String group, String name) {
        JsonObject json = new JsonObject();
        json.addProperty("Group", group);
        json.addProperty("Name", name);
        return new PluginManifest(json);
    }

    public String getGroup() {
        return text("Group");
    }

    public String getName() {
        return text("Name");
    }

    public String getMain() {
        return text("Main");
    }

    public boolean includesAssetPack() {
        return json.has("IncludesAssetPack") && json.get("IncludesAssetPack").getAsBoolean();
    }

    private String text(String key) {
        return json.has(key) ? json.get(key).getAsString() : null;
    }
}
