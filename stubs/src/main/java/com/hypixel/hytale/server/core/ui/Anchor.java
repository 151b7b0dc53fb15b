// Stand-in for the game server's UI anchor: not the game server (see README).
package com.hypixel.hytale.server.core.ui;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

/** The edges and size of an element; unset ones are left out. */
public final class Anchor {
    private final Map<String, Value<Integer>> edges = new LinkedHashMap<>();

    public void setLeft(Value<Integer> v) {
        edges.put("Left", v);
    }

    public void setTop(Value<Integer> v) {
        edges.put("Top", v);
    }

    public void setRight(Value<Integer> v) {
        edges.put("Right", v);
    }

    public void setBottom(Value<Integer> v) {
        edges.put("Bottom", v);
    }

    public void setWidth(Value<Integer> v) {
        edges.put("Width", v);
    }

    public void setHeight(Value<Integer> v) {
        edges.put("Height", v);
    }

    /** In the markup's own form, for example (Left: 8, Top: 185, Width: 320, Height: 150). */
    @Override
    public String toString() {
        return edges.entrySet().stream().map(e -> e.getKey() + ": " + e.getValue())
            .collect(Collectors.joining(", ", "(", ")"));
    }
}
