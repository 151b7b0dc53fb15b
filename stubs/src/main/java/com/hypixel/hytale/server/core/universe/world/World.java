// Stand-in for the game server's world: not the game server (see README).
package com.hypixel.hytale.server.core.universe.world;

import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.ArrayDeque;
import java.util.Queue;

/** Entities, chunks, and the queue of tasks that run on the world's thread. */
public final class World {
    private final EntityStore entityStore = new EntityStore(this);
    private final ChunkStore chunkStore = new ChunkStore();
    private final Queue<Runnable> tasks = new ArrayDeque<>();

    public EntityStore getEntityStore() {
        return entityStore;
    }

    public ChunkStore getChunkStore() {
        return chunkStore;
    }

    public synchronized void execute(Runnable task) {
        tasks.add(task);
    }

    /** The world's thread: runs queued tasks, and those they queue, until none is left. */
    public void runPendingTasks() {
        for (Runnable task; (task = poll()) != null; ) {
            try {
                task.run();
            } catch (RuntimeException e) {
                System.err.println("[world] task failed: " + e);
                e.printStackTrace();
            }
        }
    }

    private synchronized Runnable poll() {
        return tasks.poll();
    }
}
