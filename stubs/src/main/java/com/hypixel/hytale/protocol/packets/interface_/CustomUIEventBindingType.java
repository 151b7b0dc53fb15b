// Stand-in for the game server's UI event binding type: not the game server (see README).
package com.hypixel.hytale.protocol.packets.interface_;

/** Activating fires on click; ValueChanged when a control's value changes. */
public enum CustomUIEventBindingType {
    Activating,
    ValueChanged
}
