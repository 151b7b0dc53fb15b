// Stand-in for the game server's resource type key: not the game server (see README).
package com.hypixel.hytale.component;

/** Identity key of one kind of per-store resource. */
public final class ResourceType<ECS, R> {
    private final String name;

    public ResourceType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
