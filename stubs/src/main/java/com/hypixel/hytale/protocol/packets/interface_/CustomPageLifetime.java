// Stand-in for the game server's page lifetime: not the game server (see README).
package com.hypixel.hytale.protocol.packets.interface_;

public enum CustomPageLifetime {
    CanDismiss
}
