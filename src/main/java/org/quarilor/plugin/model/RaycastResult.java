/*
 * Pairs a name with an integer position in two final fields. The Vector3i is stored and returned
 * by reference, so changes made to it show through.
 */
package org.quarilor.plugin.model;

import org.joml.Vector3i;

public final class RaycastResult {
    private final String name;
    private final Vector3i position;

    public RaycastResult(String name, Vector3i position) {
        this.name = name;
        this.position = position;
    }

    public String getName() { return this.name; }
    public Vector3i getPosition() { return this.position; }
}
