// Stand-in for the game server's dropdown entry: not the game server (see README).
package com.hypixel.hytale.server.core.ui;

public final class DropdownEntryInfo {
    private final LocalizableString label;
    private final String value;

    public DropdownEntryInfo(LocalizableString label, String value) {
        this.label = label;
        this.value = value;
    }

    @Override
    public String toString() {
        return label + "=" + value;
    }
}
