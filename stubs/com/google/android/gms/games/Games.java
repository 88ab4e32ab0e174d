package com.google.android.gms.games;

import com.google.android.gms.common.api.a;
import com.google.android.gms.games.leaderboard.Leaderboards;

/** Stand-in for Play Games: its APIs for the client builder, the leaderboards (h) and the players (l). */
public final class Games {
    public static final a b = new a();
    public static final a c = new a();
    public static final Leaderboards h = new Leaderboards();
    public static final Players l = new Players();
}
