/*
 * Accepts a Plus client's constructor arguments and discards them all.
 */
package com.google.android.gms.plus.internal;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.a;
import com.google.android.gms.common.internal.au;

/** Stand-in for the Plus client that com/google/android/gms/plus/f.java returns; does nothing. */
public class c implements a.f {
    public c(Context ctx, Looper looper, au settings, e session,
             GoogleApiClient.ConnectionCallbacks connectedListener,
             GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
    }
}
