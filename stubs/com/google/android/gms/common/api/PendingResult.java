package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

/** Stand-in for Play services' pending result: the result is ready and is delivered on the main thread. */
public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(final ResultCallback<R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
