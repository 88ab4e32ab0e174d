/*
 * Builds the client for this API by turning the optional options and client settings into an
 * internal.c, which carries an internal.e made from the settings' account name, the options'
 * string list and the caller's package name.
 */
package com.google.android.gms.plus;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.a;
import com.google.android.gms.common.internal.au;
import com.google.android.gms.common.util.n;
import com.google.android.gms.plus.internal.PlusCommonExtras;

final class f extends a.b {
    @Override
    public final int a() {
        return 2;
    }

    @Override
    public final a.f a(Context ctx, Looper looper, au settings, Object apiOptions,
                       GoogleApiClient.ConnectionCallbacks connectedListener,
                       GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
        c.a plusOptions = (c.a)apiOptions;
        // Null options are allowed: a default c.a is created so that plusOptions2.a can be read
        // below without a null check.
        c.a plusOptions2 = plusOptions == null ? new c.a() : plusOptions;
        // The caller's package name fills two arguments, and the second string array passed is
        // always empty.
        return new com.google.android.gms.plus.internal.c(ctx, looper, settings,
                new com.google.android.gms.plus.internal.e(settings.b().name, n.a(settings.e()),
                        plusOptions2.a.toArray(new String[0]), new String[0], ctx.getPackageName(), ctx.getPackageName(), null, new PlusCommonExtras()),
                connectedListener, connectionFailedListener);
    }
}
