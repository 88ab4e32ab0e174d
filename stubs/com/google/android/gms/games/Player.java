package com.google.android.gms.games;

import android.net.Uri;

/** Stand-in for a Play Games player: c() is the display name, d() the icon. */
public class Player {
    private final String displayName;
    private final Uri iconUri;

    public Player(String displayName, Uri iconUri) {
        this.displayName = displayName;
        this.iconUri = iconUri;
    }

    public String c() {
        return displayName;
    }

    public Uri d() {
        return iconUri;
    }
}
