// Stand-in for the game server's block section: not the game server (see README).
package com.hypixel.hytale.server.core.universe.world.chunk.section;

import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.math.util.ChunkUtil;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.RotationTuple;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

/** Block ids and rotation indexes of one 32-cube section, addressed by world coordinates. */
public final class BlockSection {
    private static final ComponentType<ChunkStore, BlockSection> TYPE = new ComponentType<>("BlockSection");
    private final int[] ids = new int[ChunkUtil.SIZE * ChunkUtil.SIZE * ChunkUtil.SIZE];
    private final byte[] rotations = new byte[ids.length];

    public static ComponentType<ChunkStore, BlockSection> getComponentType() {
        return TYPE;
    }

    public int get(int x, int y, int z) {
        return ids[ChunkUtil.indexBlock(x, y, z)];
    }

    public void set(int x, int y, int z, int id, int rotationIndex) {
        ids[ChunkUtil.indexBlock(x, y, z)] = id;
        rotations[ChunkUtil.indexBlock(x, y, z)] = (byte) rotationIndex;
    }

    public int getRotationIndex(int x, int y, int z) {
        return rotations[ChunkUtil.indexBlock(x, y, z)];
    }

    public RotationTuple getRotation(int x, int y, int z) {
        return new RotationTuple(getRotationIndex(x, y, z));
    }
}
