/*
 * Wraps a banner ad view and records whether its last load failed, for polling through isLoaded.
 * createView builds the view and starts the first load. The methods that use the view do nothing
 * until that has set adView. Visibility changes and reloads are posted to a Handler made in the
 * constructor, and their exceptions are swallowed.
 */
package com.garnobex.rotatepingpong.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdBanner extends AdListener
{
    public boolean enabled;
    private Handler handler;
    /**
     * 0 before any result, 2 after f(). isLoaded is false only for 1.
     */
    private int state; // 1 after a failed load
    private AdRequest adRequest;
    private AdView adView;

    public AdBanner(boolean enabled)
    {
        // Below API level 7 the banner stays disabled, whatever is passed in.
        this.enabled = Build.VERSION.SDK_INT < 7 ? false : enabled;
        // Handler() binds to the constructing thread's looper, so the posted work runs on that
        // thread.
        this.handler = new Handler();
        this.state = 0;
    }

    public View createView(Context context)
    {
        // The context must be an Activity, or this cast throws. The request is kept so loadAd can
        // reuse it.
        adView = new AdView((Activity)context);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adView.setAdSize(AdSize.a);
        adView.setAdListener(this);
        adRequest = new AdRequest.a().a();
        adView.loadAd(adRequest);
        return adView;
    }

    @Override
    public void onAdFailedToLoad(int err)
    {
        this.state = 1;
    }

    /**
     * Gated by enabled and adView. Failures both in posting and in applying the change are
     * ignored.
     */
    public void setVisible(final boolean visible)
    {
        if(this.enabled == true && this.adView != null)
        {
            try
            {
                this.handler.post(new Runnable()
                {
                    public void run()
                    {
                        try
                        {
                            adView.setVisibility(visible ? View.VISIBLE : View.GONE);
                        }
                        catch (Exception e)
                        {}
                    }
                });
            }
            catch (Exception e)
            {

            }
        }
    }

    /**
     * Also true before any load result, since only a failure sets state 1.
     */
    public boolean isLoaded()
    {
        return this.state!=1;
    }


    /**
     * Unlike setVisible, this is not gated by enabled. It reuses the request from createView.
     */
    public void loadAd()
    {
        if(this.adView != null)
        {
            try
            {
                this.handler.post(new Runnable()
                {
                    public void run()
                    {
                        if(adRequest != null)
                            adView.loadAd(adRequest);
                    }
                });
            }
            catch (Exception e)
            {

            }
        }
    }

    public void resume()
    {
        if(this.enabled == true && this.adView != null)
            this.adView.c();
    }

    public void pause()
    {
        if(this.enabled == true && this.adView != null)
            this.adView.b();
    }

    public void destroy()
    {
        if(this.enabled == true && this.adView != null)
            this.adView.a();
    }

    @Override
    public void f()
    {
        // Moves state to 2, which clears a failed mark so isLoaded turns true again.
        this.state = 2;
    }

    @Override
    public void g()
    {

    }

    @Override
    public void h()
    {

    }

    @Override
    public void i()
    {

    }

}
