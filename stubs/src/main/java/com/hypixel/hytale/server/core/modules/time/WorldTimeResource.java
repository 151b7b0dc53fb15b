// Stand-in for the game server's world time resource: not the game server (see README).
package com.hypixel.hytale.server.core.modules.time;

import com.hypixel.hytale.component.ResourceType;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.time.Instant;
import java.util.function.LongSupplier;

/** Game time: a start instant plus the milliseconds the world's clock has run. */
public final class WorldTimeResource {
    private static final ResourceType<EntityStore, WorldTimeResource> TYPE = new ResourceType<>("WorldTime");
    private final Instant start;
    private final LongSupplier elapsedMillis;

    public WorldTimeResource(Instant start, LongSupplier elapsedMillis) {
        this.start = start;
        this.elapsedMillis = elapsedMillis;
    }

    public static ResourceType<EntityStore, WorldTimeResource> getResourceType() {
        return TYPE;
    }

    public Instant getGameTime() {
        return start.plusMillis(elapsedMillis.getAsLong());
    }
}
