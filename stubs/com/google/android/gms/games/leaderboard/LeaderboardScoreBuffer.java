package com.google.android.gms.games.leaderboard;

import java.util.List;

/** Stand-in for a page of leaderboard entries: b() the count, b(i) an entry. */
public class LeaderboardScoreBuffer {
    private final List<LeaderboardScore> entries;

    public LeaderboardScoreBuffer(List<LeaderboardScore> entries) {
        this.entries = entries;
    }

    public int b() {
        return entries.size();
    }

    public LeaderboardScore b(int i) {
        return entries.get(i);
    }
}
