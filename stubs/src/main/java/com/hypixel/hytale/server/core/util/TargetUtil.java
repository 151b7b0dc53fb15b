// Stand-in for the game server's look targeting: not the game server (see README).
package com.hypixel.hytale.server.core.util;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import org.joml.Vector3d;
import org.joml.Vector3i;

import standin.Body;

/** What an entity's view ray meets, from its eyes along its look direction. */
public final class TargetUtil {
    private static final double STEP = 0.01;

    private TargetUtil() {
    }

    /** The first non-empty block along the ray within maxDistance, or null. */
    public static Vector3i getTargetBlock(Ref<EntityStore> ref, double maxDistance, Store<EntityStore> store) {
        Body body = store.getComponent(ref, Body.getComponentType());
        if (body == null) {
            return null;
        }
        ChunkStore chunks = store.getExternalData().getWorld().getChunkStore();
        Vector3d point = new Vector3d();
        for (double t = 0; t <= maxDistance; t += STEP) {
            body.position().fma(t, body.look(), point);
            int x = (int) Math.floor(point.x), y = (int) Math.floor(point.y), z = (int) Math.floor(point.z);
            if (chunks.getBlock(x, y, z) != 0) {
                return new Vector3i(x, y, z);
            }
        }
        return null;
    }

    /** The entity whose body the ray passes within its radius, nearest first, within maxDistance; or null. */
    public static Ref<EntityStore> getTargetEntity(Ref<EntityStore> ref, double maxDistance, Store<EntityStore> store) {
        Body eye = store.getComponent(ref, Body.getComponentType());
        if (eye == null) {
            return null;
        }
        Ref<EntityStore> best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Ref<EntityStore> other : store.getEntities()) {
            Body body = store.getComponent(other, Body.getComponentType());
            if (other == ref || body == null) {
                continue;
            }
            Vector3d toOther = new Vector3d(body.position()).sub(eye.position());
            double along = toOther.dot(eye.look());
            double off = toOther.fma(-along, eye.look(), new Vector3d()).length();
            if (along >= 0 && along <= maxDistance && off <= Body.RADIUS && along < bestDistance) {
                best = other;
                bestDistance = along;
            }
        }
        return best;
    }
}
