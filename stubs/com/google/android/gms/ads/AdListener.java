package com.google.android.gms.ads;

/** Stand-in for the ads listener: AdView calls f() when an ad has loaded; the other events never come. */
public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }

    /** An ad loaded. */
    public void f() {
    }

    public void g() {
    }

    public void h() {
    }

    public void i() {
    }
}
