package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.internal.au;

/**
 * Stand-in for a Play services API that GoogleApiClient.Builder.a adds (Plus.b, Plus.c, Games.b, Games.c),
 * with the two nested types that com/google/android/gms/plus/f.java extends and returns.
 */
public class a {
    public static abstract class b {
        public abstract int a();

        public abstract f a(Context ctx, Looper looper, au settings, Object apiOptions, GoogleApiClient.ConnectionCallbacks connectedListener, GoogleApiClient.OnConnectionFailedListener connectionFailedListener);
    }

    public interface f {
    }
}
