/*
 * Runs Google Play Games sign-in, score submission and leaderboard loading for five boards,
 * caching up to 25 entries per board for the game screen. After sign-in, loadScores either merges
 * server best scores into game.bestScores (fetchBestScores) or goes straight to submitScores.
 * submitScores sends unsent scores and then calls loadLeaderboard, which fetches a board's entries
 * and passes the icon URIs to IconLoader through refreshIcons. Per-board flags track loading and
 * icon progress, and busy and loadingAll mark batches in flight. attach supplies game and
 * uiHelper, which the callbacks need.
 */
package com.garnobex.rotatepingpong;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.garnobex.rotatepingpong.ads.MoreGamesPanel;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.plus.Plus;

public class LeaderboardManager {
    /**
     * Index i matches index i of every per-board array and of game.bestScores and
     * game.scoreUnsent. Index 4 holds the total of boards 0 to 3.
     */
    public static final String[] leaderboardIds = new String[]{
            "CgkInriM0NkHEAIQAw", "CgkInriM0NkHEAIQBA", "CgkInriM0NkHEAIQBQ", "CgkInriM0NkHEAIQBg", "CgkInriM0NkHEAIQAg"
    };
    /**
     * Rows are boards and columns are entry ranks 0 to 24. boardCounts holds how many columns of
     * each row the last load filled.
     */
    public String[][] boardNames = new String[5][25];
    public long[][] boardScores = new long[5][25];
    public int[] boardCounts = new int[5];
    public Bitmap[][] boardIcons = new Bitmap[5][25];
    public Uri[][] boardIconUris = new Uri[5][25];
    public boolean[] loadingBoards = new boolean[5];
    public boolean[] loadedBoards = new boolean[5];
    public boolean[] requestedBoards = new boolean[5];
    /**
     * IconLoader sets doneBoards once all icons of a board have finished. requestedBoards stays
     * set while an icon batch for that board is pending, and together the two flags keep
     * refreshIcons from starting a second batch.
     */
    public boolean[] doneBoards = new boolean[5];
    public Context context;
    public boolean busy;
    public boolean connected;
    public boolean resolveOnFail;
    public boolean signInPending;
    public boolean loadingAll;
    public int loadAllCount;
    /**
     * Set on the first connection after construction or signOut, which tells loadScores to merge
     * server best scores before submitting.
     */
    public boolean fetchAllTime;
    public boolean scoreChanged;
    public boolean retryAfterLoad;
    /**
     * Counts the boards finished in the current submitScores batch; the batch ends when the count
     * reaches 5.
     */
    public int loadCounter;
    public Handler handler;
    public GoogleApiClient apiClient;
    public long lastRequestTime;
    public GameEngine game;
    public boolean globalScope;
    public GameSetup uiHelper;
    public String playerName;
    public IconLoader imageLoader;
    public String statusMessage;

    public void buildApiClient() {
        this.apiClient = new GoogleApiClient.Builder(this.context)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnectionSuspended(int i) {
                    }

                    @Override
                    public void onConnected(Bundle bundle) {
                        resolveOnFail = false;
                        // Must be computed before connected is set, so that it is true only when
                        // the client was not already marked connected.
                        fetchAllTime = !connected;
                        connected = true;
                        uiHelper.saveScores(context);
                        onSignInSuccess();
                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {
                        // Each case shows an English message when languageCode is 0 and a Russian
                        // one otherwise. Cases 1, 2, 3, 5 and the default also clear firstFrame
                        // and save options, while cases 4, 7, 13 and 14 only set the message.
                        switch (connectionResult.c()) {
                            case 1:
                                statusMessage = game.languageCode == 0 ? "Google Play services is missing" : "Установите Google Play services";
                                game.firstFrame = false;
                                uiHelper.saveOptions(context);
                                break;
                            case 2:
                                statusMessage = game.languageCode == 0 ? "Google Play services is out of date" : "Обновите Google Play services";
                                game.firstFrame = false;
                                uiHelper.saveOptions(context);
                                break;
                            case 3:
                                statusMessage = game.languageCode == 0 ? "Google Play services disabled" : "Google Play services отключены";
                                game.firstFrame = false;
                                uiHelper.saveOptions(context);
                                break;
                            case 4:
                                statusMessage = game.languageCode == 0 ? "Sign in required" : "Небходим логин";
                                break;
                            case 5:
                                game.firstFrame = false;
                                uiHelper.saveOptions(context);
                                statusMessage = game.languageCode == 0 ? "Invalid account" : "Неверный аккаунт";
                                break;
                            case 7:
                                statusMessage = game.languageCode == 0 ? "Network error" : "Ошибка сети";
                                break;
                            case 13:
                                statusMessage = game.languageCode == 0 ? "User cancelled sign in" : "Пользователь отменил логин";
                                break;
                            case 14:
                                statusMessage = game.languageCode == 0 ? "Timed out while awaiting the result" : "Повторите подключение";
                                break;
                            default:
                                statusMessage = game.languageCode == 0 ? "Unexpected error" : "Неизвестная ошибка";
                                game.firstFrame = false;
                                uiHelper.saveOptions(context);
                                break;
                        }
                        // Only beginSignIn sets resolveOnFail, and it is cleared here, so a
                        // resolution is offered at most once per beginSignIn. Failures after
                        // onStart or onActivityResult go straight to handleSignInFailure.
                        if (resolveOnFail) {
                            resolveOnFail = false;
                            try {
                                if (connectionResult.a()) {
                                    // onActivityResult matches request code 9001 and calls
                                    // apiClient.b() again when the resolution activity returns.
                                    connectionResult.startResolutionForResult((Activity) context, 9001);
                                } else {
                                    handleSignInFailure();
                                }
                            } catch (Exception e) {
                                handleSignInFailure();
                            }
                        } else {
                            handleSignInFailure();
                        }
                    }
                })
                .a(Plus.b)
                .a(Plus.c)
                .a(Games.c)
                .a(Games.b)
                .b();
    }

    private void onSignInSuccess() {
        game.firstFrame = true;
        uiHelper.saveOptions(context);
        int stateFlag = Math.abs(game.stateCode);
        // The absolute value lets both signs of a state code match. Any of these six states moves
        // to -103.
        if (stateFlag == 103 || stateFlag == 102 || stateFlag == 106 || stateFlag == 105 || stateFlag == 109 || stateFlag == 108) {
            game.setState(-103);
        }
        signInPending = false;
        playerName = Games.l.a(apiClient).c();
    }

    private void handleSignInFailure() {
        // States 103 and 106 move to -109 and state 105 moves to -108. Other states are left
        // unchanged, but signInPending is cleared in every case.
        int stateFlag = Math.abs(game.stateCode);
        if (stateFlag == 106 || stateFlag == 103) {
            game.setState(-109);
        } else if (stateFlag == 105) {
            game.setState(-108);
        }
        signInPending = false;
    }

    public LeaderboardManager(Context ctx) {
        lastRequestTime = 0;
        resolveOnFail = false;
        connected = false;
        busy = false;
        loadingAll = false;
        signInPending = false;
        fetchAllTime = false;
        retryAfterLoad = false;
        scoreChanged = false;
        statusMessage = "";
        context = ctx;
        playerName = "";
        globalScope = true;
        handler = new Handler();
        buildApiClient();
        for (int i = 0; i < 5; ++i) {
            boardCounts[i] = 0;
            loadedBoards[i] = false;
            loadingBoards[i] = false;
            requestedBoards[i] = false;
            doneBoards[i] = false;
        }
        // IconLoader creation is guarded against Error. When imageLoader is null, refreshIcons
        // returns at once and no icons are loaded.
        try {
            imageLoader = new IconLoader(context, this);
        } catch (Error e) {
            imageLoader = null;
        }
    }

    public void attach(GameSetup helper, GameEngine engine) {
        uiHelper = helper;
        game = engine;
    }

    /**
     * Works on the arrays of game.gameState. forceRequest also clears its loading and loaded
     * flags, which loadLeaderboard checks before deciding whether to fetch.
     */
    public void resetIcons(boolean forceRequest) {
        for (int i = 0; i < 5; ++i) {
            game.gameState.requestedBoards[i] = false;
            game.gameState.doneBoards[i] = false;
            for (int j = 0; j < 25; ++j) {
                if (game.gameState.boardIcons[i][j] != null) {
                    game.gameState.boardIcons[i][j].recycle();
                }
            }
            if (forceRequest) {
                game.gameState.loadingBoards[i] = false;
                game.gameState.loadedBoards[i] = false;
            }
        }
    }

    public void beginSignIn() {
        // resolveOnFail lets the failure listener offer a resolution for this attempt only.
        signInPending = true;
        resolveOnFail = true;
        apiClient.b();
    }

    /**
     * A player who was signed in (connected is kept through onStop and saved as "signed") is
     * connected again.
     */
    public void onStart() {
        if (connected) {
            apiClient.b();
        }
    }

    public void signOut() {
        apiClient.c();
        // With connected cleared, the next onConnected sets fetchAllTime, so best scores are
        // merged again after signing back in.
        connected = false;
        busy = false;
        loadingAll = false;
    }

    public void disconnect() {
        if (connected && apiClient.d()) {
            apiClient.c();
        }
    }

    /**
     * Board 4 is refreshed as the total of boards 0 to 3 before sending. Only boards with
     * scoreUnsent set are sent.
     */
    public void submitScores(final int boardIndex, final boolean globalFlag) {
        // Recomputed on every call, even when nothing is sent, so board 4 stays the sum of boards
        // 0 to 3.
        game.bestScores[4] = game.bestScores[0] + game.bestScores[1] + game.bestScores[2] + game.bestScores[3];
        boolean anySubmitted = false;
        // When a batch is already in flight, the loop is skipped, anySubmitted stays false, and
        // the board is loaded at once below.
        if (!busy) {
            busy = true;
            loadCounter = 0;
            // Boards with nothing to send count as finished at once. For example, if only boards 1
            // and 4 are unsent, loadCounter starts at 3 and the two callbacks bring it to 5.
            for (int i = 0; i < 5; ++i) {
                if (!game.scoreUnsent[i]) {
                    ++loadCounter;
                } else {
                    anySubmitted = true;
                    lastRequestTime = 0;
                    final int board = i;
                    long score = game.bestScores[i];
                    // The sent score is capped at 999999999, and the local best is left as it is.
                    if (score > 999999999) {
                        score = 999999999;
                    }
                    Games.h.a(apiClient, leaderboardIds[i], score).setResultCallback(
                            new ResultCallback<Leaderboards.SubmitScoreResult>() {
                                @Override
                                public void onResult(Leaderboards.SubmitScoreResult result) {
                                    ++loadCounter;
                                    // When result.b().d() is not 0, the board stays unsent, so a
                                    // later call sends it again.
                                    if (result.b().d() == 0) {
                                        game.scoreUnsent[board] = false;
                                    } else {
                                        game.scoreUnsent[board] = true;
                                    }
                                    // Only the callback that brings the count to 5 saves scores
                                    // and clears busy. The leaderboard is then loaded only if
                                    // retryAfterLoad is set.
                                    if (loadCounter == 5) {
                                        uiHelper.saveScores(context);
                                        busy = false;
                                        if (retryAfterLoad) {
                                            loadLeaderboard(boardIndex, globalFlag);
                                        }
                                    }
                                }
                            }
                    );
                }
            }
            // busy stays true only while submission callbacks are pending.
            busy = anySubmitted;
        }
        if (!anySubmitted) {
            loadLeaderboard(boardIndex, globalFlag);
        }
    }

    public void fetchBestScores(final int boardIndex, final boolean globalFlag) {
        // Cleared up front, so later loadScores calls skip the merge even if this one fails.
        fetchAllTime = false;
        loadAllCount = 0;
        loadingAll = true;
        // Board 4 is not fetched, because submitScores recomputes it from boards 0 to 3.
        for (int i = 0; i < 4; ++i) {
            final int board = i;
            Games.h.a(apiClient, leaderboardIds[i], 2, 0).setResultCallback(
                    new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {
                        @Override
                        public void onResult(Leaderboards.LoadPlayerScoreResult result) {
                            ++loadAllCount;
                            if (result.b().d() == 0) {
                                LeaderboardScore entry = result.c();
                                if (entry != null) {
                                    long score = entry.e();
                                    // Only a higher fetched value replaces the local best, so a
                                    // local best above the fetched one is kept.
                                    if (game.bestScores[board] < score) {
                                        game.bestScores[board] = score;
                                    }
                                }
                            } else {
                                // A failed result clears loadingAll early, but the count still
                                // advances, so submission runs after the fourth reply.
                                loadingAll = false;
                            }
                            if (loadAllCount == 4) {
                                uiHelper.saveScores(context);
                                loadingAll = false;
                                submitScores(boardIndex, globalFlag);
                            }
                        }
                    }
            );
        }
    }

    public void loadScores(int boardIndex, boolean globalFlag) {
        if (fetchAllTime) {
            fetchBestScores(boardIndex, globalFlag);
        } else {
            submitScores(boardIndex, globalFlag);
        }
    }

    public void loadLeaderboard(final int boardIndex, final boolean globalFlag) {
        // A board that is loading or loaded is not fetched again; the view only seeks to it. Icons
        // are requested again when the board is loaded and its icons are neither finished nor
        // pending.
        if (loadingBoards[boardIndex] || loadedBoards[boardIndex]) {
            if (loadedBoards[boardIndex] && !doneBoards[boardIndex] && !requestedBoards[boardIndex]) {
                refreshIcons(boardIndex);
            }
            game.seekToLevel(boardIndex);
        } else {
            // Before fetching, the list scrolls to the top and the board's old bitmaps are
            // recycled and cleared.
            game.scrollPosition = 0.0;
            loadingBoards[boardIndex] = true;
            loadedBoards[boardIndex] = false;
            for (int i = 0; i < 25; ++i) {
                if (boardIcons[boardIndex][i] != null) {
                    boardIcons[boardIndex][i].recycle();
                    boardIcons[boardIndex][i] = null;
                }
            }
            loadedBoards[boardIndex] = false;
            // globalScope selects 0 or 1 for this argument. The callback then compares the current
            // globalScope with the globalFlag the caller passed.
            Games.h.a(apiClient, leaderboardIds[boardIndex], 2, globalScope ? 0 : 1, 25).setResultCallback(
                    new ResultCallback<Leaderboards.LoadScoresResult>() {
                        @Override
                        public void onResult(Leaderboards.LoadScoresResult result) {
                            // Ignore results that arrive after the scope was switched
                            if (globalFlag != globalScope) {
                                return;
                            }
                            if (result != null) {
                                if (result.c() != null) {
                                    // boardCounts is set only after the rows are filled. A null
                                    // result or a null buffer leaves the board with 0 entries.
                                    int count = result.c().b();
                                    for (int i = 0; i < count; ++i) {
                                        LeaderboardScore entry = result.c().b(i);
                                        if (entry != null) {
                                            boardNames[boardIndex][i] = entry.g();
                                            boardScores[boardIndex][i] = entry.e();
                                            if (i < 25) {
                                                boardIconUris[boardIndex][i] = entry.h();
                                            }
                                        }
                                    }
                                    boardCounts[boardIndex] = count;
                                } else {
                                    boardCounts[boardIndex] = 0;
                                }
                            } else {
                                boardCounts[boardIndex] = 0;
                            }
                            // Every result that passes the scope check marks the board loaded,
                            // including an empty one, so loadLeaderboard will not fetch it again.
                            loadingBoards[boardIndex] = false;
                            loadedBoards[boardIndex] = true;
                            game.seekToLevel(boardIndex);
                            refreshIcons(boardIndex);
                        }
                    }
            );
        }
    }

    public void refreshIcons(final int boardIndex) {
        // requestedBoards blocks overlapping batches for a board, and IconLoader clears it when
        // the batch's last icon finishes.
        if (imageLoader == null || requestedBoards[boardIndex]) {
            return;
        }
        // When offline, the flag is left clear so that a later call can try again.
        if (!MoreGamesPanel.isOnline(context)) {
            return;
        }
        requestedBoards[boardIndex] = true;
        // The batch runs later on the looper of the thread that built the Handler in the
        // constructor, and it reads boardCounts at that time. loadedCount is reset before the
        // first loadIcon, so totalCount is compared against this batch only.
        handler.post(new Runnable() {
            @Override
            public void run() {
                int count = boardCounts[boardIndex];
                imageLoader.reset();
                for (int i = 0; i < count; ++i) {
                    imageLoader.loadIcon(boardIconUris[boardIndex][i], boardIndex, i, game.densityScale, count);
                }
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode) {
        // 9001 is the request code of the resolution started by the failure listener; other codes
        // are ignored.
        if (requestCode == 9001) {
            apiClient.b();
        }
    }
}
