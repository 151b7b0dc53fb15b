// Stand-in for the game server's block component section: not the game server (see README).
package com.hypixel.hytale.server.core.universe.world.chunk.section;

import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

import java.util.HashMap;
import java.util.Map;

/** The entities that carry state for single blocks of a section, by block index. */
public final class BlockComponentSection {
    private static final ComponentType<ChunkStore, BlockComponentSection> TYPE = new ComponentType<>("BlockComponentSection");
    private final Map<Integer, Ref<ChunkStore>> blocks = new HashMap<>();

    public static ComponentType<ChunkStore, BlockComponentSection> getComponentType() {
        return TYPE;
    }

    public Ref<ChunkStore> getBlockReference(int blockIndex) {
        return blocks.get(blockIndex);
    }

    public void putBlockReference(int blockIndex, Ref<ChunkStore> ref) {
        blocks.put(blockIndex, ref);
    }
}
