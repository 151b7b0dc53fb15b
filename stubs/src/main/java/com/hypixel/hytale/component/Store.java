// Stand-in for the game server's component store: not the game server (see README).
package com.hypixel.hytale.component;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Keeps components per entity and resources per store. */
public final class Store<ECS> {
    private final ECS externalData;
    private final Map<Ref<ECS>, Map<ComponentType<ECS, ?>, Object>> entities = new LinkedHashMap<>();
    private final Map<ResourceType<ECS, ?>, Object> resources = new HashMap<>();

    public Store(ECS externalData) {
        this.externalData = externalData;
    }

    public ECS getExternalData() {
        return externalData;
    }

    public Ref<ECS> addEntity() {
        Ref<ECS> ref = new Ref<>(this);
        entities.put(ref, new HashMap<>());
        return ref;
    }

    public void removeEntity(Ref<ECS> ref) {
        entities.remove(ref);
    }

    public List<Ref<ECS>> getEntities() {
        return new ArrayList<>(entities.keySet());
    }

    boolean contains(Ref<ECS> ref) {
        return entities.containsKey(ref);
    }

    public <C> void putComponent(Ref<ECS> ref, ComponentType<ECS, C> type, C component) {
        entities.get(ref).put(type, component);
    }

    @SuppressWarnings("unchecked")
    public <C> C getComponent(Ref<ECS> ref, ComponentType<ECS, C> type) {
        Map<ComponentType<ECS, ?>, Object> components = entities.get(ref);
        return components == null ? null : (C) components.get(type);
    }

    public <R> void putResource(ResourceType<ECS, R> type, R resource) {
        resources.put(type, resource);
    }

    @SuppressWarnings("unchecked")
    public <R> R getResource(ResourceType<ECS, R> type) {
        return (R) resources.get(type);
    }
}
