// Stand-in for the game server's component type key: not the game server (see README).
package com.hypixel.hytale.component;

/** Identity key of one kind of component. */
public final class ComponentType<ECS, C> {
    private final String name;

    public ComponentType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
