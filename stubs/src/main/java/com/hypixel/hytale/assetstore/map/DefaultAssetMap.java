// Stand-in for the game server's asset map: not the game server (see README).
package com.hypixel.hytale.assetstore.map;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Assets by key and by the index they were loaded at, with the keys each pack brought. */
public class DefaultAssetMap<K, T> {
    private final List<T> byIndex = new ArrayList<>();
    private final Map<K, Integer> indexByKey = new HashMap<>();
    private final Map<String, Set<K>> keysByPack = new HashMap<>();

    public void put(String pack, K key, T asset) {
        Integer index = indexByKey.get(key);
        if (index == null) {
            indexByKey.put(key, byIndex.size());
            byIndex.add(asset);
        } else {
            byIndex.set(index, asset);
        }
        keysByPack.computeIfAbsent(pack, p -> new LinkedHashSet<>()).add(key);
    }

    public T getAsset(K key) {
        Integer index = indexByKey.get(key);
        return index == null ? null : byIndex.get(index);
    }

    public T getAsset(int index) {
        return index >= 0 && index < byIndex.size() ? byIndex.get(index) : null;
    }

    /** -1 for an unknown key. */
    public int getIndex(K key) {
        return indexByKey.getOrDefault(key, -1);
    }

    public Set<K> getKeysForPack(String pack) {
        return keysByPack.get(pack);
    }
}
