package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the banner ad view: a plain view that draws nothing, so the bar's own tile shows
 * through it. loadAd tells the listener at once that an ad loaded; a(), b(), c() (destroy, pause,
 * resume) have nothing to do.
 */
public class AdView extends View {
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize size) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        if (listener != null) {
            listener.f();
        }
    }

    public void a() {
    }

    public void b() {
    }

    public void c() {
    }
}
