package com.google.android.gms.common.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.leaderboard.LeaderboardScore;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Play services' API client. It plays the game's server as well: connect (b)
 * succeeds when the device has an active network and fails with code 7 when not, calling back on
 * the main thread; the leaderboards' entries are kept in memory on this client.
 */
public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle bundle);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final Context context;
        private ConnectionCallbacks callbacks;
        private OnConnectionFailedListener failedListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            this.failedListener = listener;
            return this;
        }

        /** Adds an API or scope; the stand-in serves them all alike. */
        public Builder a(a api) {
            return this;
        }

        public GoogleApiClient b() {
            return new GoogleApiClient(context, callbacks, failedListener);
        }
    }

    public final Context context;
    /** Board id to player display name to that player's best entry. */
    public final Map<String, Map<String, LeaderboardScore>> boards = new HashMap<>();
    private final ConnectionCallbacks callbacks;
    private final OnConnectionFailedListener failedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean connected;
    private boolean connecting;

    private GoogleApiClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
        this.context = context;
        this.callbacks = callbacks;
        this.failedListener = failedListener;
    }

    /** Connect; does nothing while connected or connecting. */
    public void b() {
        if (connected || connecting) {
            return;
        }
        connecting = true;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final boolean online = cm.getActiveNetworkInfo() != null;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A disconnect in between drops the answer.
                if (!connecting) {
                    return;
                }
                connecting = false;
                if (online) {
                    connected = true;
                    callbacks.onConnected(null);
                } else {
                    failedListener.onConnectionFailed(new ConnectionResult(7));
                }
            }
        });
    }

    /** Disconnect. */
    public void c() {
        connected = false;
        connecting = false;
    }

    /** Is connected. */
    public boolean d() {
        return connected;
    }

    /** Is connecting. */
    public boolean e() {
        return connecting;
    }
}
