package com.google.android.gms.common;

import android.app.Activity;

/**
 * Stand-in for Play services' connection result: the code a failed connect gives
 * (7 = network error). The stand-in never offers a resolution.
 */
public class ConnectionResult {
    private final int code;

    public ConnectionResult(int code) {
        this.code = code;
    }

    public int c() {
        return code;
    }

    /** Has a resolution: never, here. */
    public boolean a() {
        return false;
    }

    /** With no resolution there is nothing to start. */
    public void startResolutionForResult(Activity activity, int requestCode) {
    }
}
