// Stand-in for the game server's entity reference: not the game server (see README).
package com.hypixel.hytale.component;

/** Points at one entity of a store; valid while the store still holds it. */
public final class Ref<ECS> {
    private final Store<ECS> store;

    Ref(Store<ECS> store) {
        this.store = store;
    }

    public Store<ECS> getStore() {
        return store;
    }

    public boolean isValid() {
        return store.contains(this);
    }
}
