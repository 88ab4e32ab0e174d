package com.google.android.gms.ads;

/** Stand-in for an ad request, built with AdRequest.a().a(). */
public final class AdRequest {
    private AdRequest() {
    }

    public static final class a {
        public AdRequest a() {
            return new AdRequest();
        }
    }
}
