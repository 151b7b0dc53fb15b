// Stand-in for the game server's keyed codec: not the game server (see README).
package com.hypixel.hytale.codec;

/** A codec bound to the key its value is read from. */
public final class KeyedCodec<T> {
    private final String key;
    private final Codec<T> codec;

    public KeyedCodec(String key, Codec<T> codec) {
        this.key = key;
        this.codec = codec;
    }

    public String getKey() {
        return key;
    }

    public Codec<T> getCodec() {
        return codec;
    }
}
