// Stand-in for the game server's codec: not the game server (see README).
package com.hypixel.hytale.codec;

/** Decodes one value of event data, which the client sends as text. */
public interface Codec<T> {
    Codec<String> STRING = raw -> raw;
    Codec<Boolean> BOOLEAN = raw -> Boolean.parseBoolean(raw.trim());
    Codec<Integer> INTEGER = raw -> Integer.parseInt(raw.trim());

    T decode(String raw);
}
