// Stand-in for the game server's connected-player handle: not the game server (see README).
package com.hypixel.hytale.server.core.universe;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.UUID;

import standin.ClientView;

/** A connection: its id, entity (null while not in a world) and the client it talks to. */
public final class PlayerRef {
    private final UUID uuid;
    private final ClientView client;
    private volatile Ref<EntityStore> reference;

    public PlayerRef(UUID uuid, ClientView client) {
        this.uuid = uuid;
        this.client = client;
    }

    public UUID getUuid() {
        return uuid;
    }

    public ClientView getClient() {
        return client;
    }

    public Ref<EntityStore> getReference() {
        return reference;
    }

    public void setReference(Ref<EntityStore> reference) {
        this.reference = reference;
    }
}
