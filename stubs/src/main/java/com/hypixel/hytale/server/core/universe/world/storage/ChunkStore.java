// Stand-in for the game server's chunk store: not the game server (see README).
package com.hypixel.hytale.server.core.universe.world.storage;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.math.util.ChunkUtil;
import com.hypixel.hytale.server.core.universe.world.chunk.section.BlockComponentSection;
import com.hypixel.hytale.server.core.universe.world.chunk.section.BlockSection;

import java.util.HashMap;
import java.util.Map;

/** Chunk and section entities; a section holds the block ids and the per-block component entities. */
public final class ChunkStore {
    private final Store<ChunkStore> store = new Store<>(this);
    private final Map<Long, Ref<ChunkStore>> chunks = new HashMap<>();
    private final Map<Long, Map<Integer, Ref<ChunkStore>>> sections = new HashMap<>();

    public Store<ChunkStore> getStore() {
        return store;
    }

    public Ref<ChunkStore> getChunkReference(long chunkIndex) {
        return chunks.get(chunkIndex);
    }

    public Ref<ChunkStore> getChunkSectionReferenceAtBlock(int x, int y, int z) {
        Map<Integer, Ref<ChunkStore>> column = sections.get(ChunkUtil.indexChunkFromBlock(x, z));
        return column == null ? null : column.get(Math.floorDiv(y, ChunkUtil.SIZE));
    }

    /** The section at a block, created with its chunk when missing. */
    public Ref<ChunkStore> loadSectionAtBlock(int x, int y, int z) {
        long chunkIndex = ChunkUtil.indexChunkFromBlock(x, z);
        chunks.computeIfAbsent(chunkIndex, i -> store.addEntity());
        return sections.computeIfAbsent(chunkIndex, i -> new HashMap<>()).computeIfAbsent(Math.floorDiv(y, ChunkUtil.SIZE), sy -> {
            Ref<ChunkStore> section = store.addEntity();
            store.putComponent(section, BlockSection.getComponentType(), new BlockSection());
            store.putComponent(section, BlockComponentSection.getComponentType(), new BlockComponentSection());
            return section;
        });
    }

    /** The block id at a position; 0 (empty) where nothing is loaded. */
    public int getBlock(int x, int y, int z) {
        Ref<ChunkStore> section = getChunkSectionReferenceAtBlock(x, y, z);
        return section == null ? 0 : store.getComponent(section, BlockSection.getComponentType()).get(x, y, z);
    }
}
