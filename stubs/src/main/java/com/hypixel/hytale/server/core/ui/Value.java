// Stand-in for the game server's UI value: not the game server (see README).
package com.hypixel.hytale.server.core.ui;

public final class Value<T> {
    private final T value;

    private Value(T value) {
        this.value = value;
    }

    public static <T> Value<T> of(T value) {
        return new Value<>(value);
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
