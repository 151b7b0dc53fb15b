// Part of the stand-in game server (see README): where an entity is and where it looks.
package standin;

import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import org.joml.Vector3d;

/** Position (a player's eyes) and unit look direction; a view ray hits the body within RADIUS. */
public record Body(Vector3d position, Vector3d look) {
    public static final double RADIUS = 0.5;
    private static final ComponentType<EntityStore, Body> TYPE = new ComponentType<>("Body");

    public static ComponentType<EntityStore, Body> getComponentType() {
        return TYPE;
    }
}
