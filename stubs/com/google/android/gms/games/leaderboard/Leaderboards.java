package com.google.android.gms.games.leaderboard;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Play Games' leaderboards, served from the entries the client keeps in memory: each
 * board's best score per player. The time span is not told apart, and Public and Social
 * collections give the same entries.
 */
public class Leaderboards {
    public static class SubmitScoreResult {
        private final Status status;

        public SubmitScoreResult(Status status) {
            this.status = status;
        }

        public Status b() {
            return status;
        }
    }

    public static class LoadPlayerScoreResult {
        private final Status status;
        private final LeaderboardScore entry;

        public LoadPlayerScoreResult(Status status, LeaderboardScore entry) {
            this.status = status;
            this.entry = entry;
        }

        public Status b() {
            return status;
        }

        /** The player's entry, null when the player has none on this board. */
        public LeaderboardScore c() {
            return entry;
        }
    }

    public static class LoadScoresResult {
        private final Status status;
        private final LeaderboardScoreBuffer entries;

        public LoadScoresResult(Status status, LeaderboardScoreBuffer entries) {
            this.status = status;
            this.entries = entries;
        }

        public Status b() {
            return status;
        }

        public LeaderboardScoreBuffer c() {
            return entries;
        }
    }

    /** Submit a score: kept when it beats the current player's best on the board. */
    public PendingResult<SubmitScoreResult> a(GoogleApiClient client, String boardId, long score) {
        Player player = Games.l.a(client);
        Map<String, LeaderboardScore> board = client.boards.get(boardId);
        if (board == null) {
            board = new HashMap<>();
            client.boards.put(boardId, board);
        }
        LeaderboardScore best = board.get(player.c());
        if (best == null || best.e() < score) {
            board.put(player.c(), new LeaderboardScore(score, player.c(), player.d()));
        }
        return new PendingResult<>(new SubmitScoreResult(new Status(0)));
    }

    /** Load the current player's entry on the board. */
    public PendingResult<LoadPlayerScoreResult> a(GoogleApiClient client, String boardId, int span, int collection) {
        Map<String, LeaderboardScore> board = client.boards.get(boardId);
        LeaderboardScore entry = board == null ? null : board.get(Games.l.a(client).c());
        return new PendingResult<>(new LoadPlayerScoreResult(new Status(0), entry));
    }

    /** Load the top entries of the board, best first, at most maxResults. */
    public PendingResult<LoadScoresResult> a(GoogleApiClient client, String boardId, int span, int collection, int maxResults) {
        List<LeaderboardScore> entries = new ArrayList<>();
        Map<String, LeaderboardScore> board = client.boards.get(boardId);
        if (board != null) {
            entries.addAll(board.values());
        }
        Collections.sort(entries, new Comparator<LeaderboardScore>() {
            @Override
            public int compare(LeaderboardScore x, LeaderboardScore y) {
                return Long.compare(y.e(), x.e());
            }
        });
        if (entries.size() > maxResults) {
            entries = entries.subList(0, maxResults);
        }
        return new PendingResult<>(new LoadScoresResult(new Status(0), new LeaderboardScoreBuffer(entries)));
    }
}
