package com.google.android.gms.games.leaderboard;

import android.net.Uri;

/** Stand-in for one leaderboard entry: e() raw score, g() player's display name, h() player's icon. */
public class LeaderboardScore {
    private final long score;
    private final String displayName;
    private final Uri iconUri;

    public LeaderboardScore(long score, String displayName, Uri iconUri) {
        this.score = score;
        this.displayName = displayName;
        this.iconUri = iconUri;
    }

    public long e() {
        return score;
    }

    public String g() {
        return displayName;
    }

    public Uri h() {
        return iconUri;
    }
}
