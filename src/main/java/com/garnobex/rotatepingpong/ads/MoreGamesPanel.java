/*
 * Builds and drives a strip above the game view, holding a banner ad slot and a tappable tile that
 * cycles through catalog entries. buildView lays out the container with the bar first and the game
 * view below it. tick, given each frame's step, rotates the tile every 1000 units and shows, hides
 * or reloads the banner by network state. View changes are posted to a Handler made in the
 * constructor, and their exceptions are swallowed. Once hide clears active, tick, pause, resume,
 * destroy and showAd stop acting.
 */
package com.garnobex.rotatepingpong.ads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garnobex.rotatepingpong.GameEngine;
import com.garnobex.rotatepingpong.Main;
import com.garnobex.rotatepingpong.PingPongView;

import java.io.InputStream;

public class MoreGamesPanel
{
    /**
     * Only its length is used, giving prevIndex its start value of 1.
     */
    public static final int[] ORIGIN = new int[] {
            0,0
    };
    public boolean active;
    public boolean timed;
    public boolean animated;
    public boolean hidden;
    public int position;
    public AdBanner ad;
    public MoreGamesCatalog catalog;
    public int tileHeight;
    public RelativeLayout tile;
    public RelativeLayout bannerBar;
    public LinearLayout container;
    public int prevIndex;
    public int appIndex; // starts at -1
    /**
     * Counts down the time until the next tile rotation.
     */
    public float rotateTimer;
    /**
     * Armed to 20 by destroy when timed, and counted down by tick. While positive, setPanelVisible
     * will not show the bar.
     */
    public float hideDelay;
    public float offset;
    /**
     * The screen height minus one tile height, applied to the game view when setPanelVisible
     * resizes.
     */
    public int panelHeight;
    /**
     * Link opened when the tile is tapped, updated by nextApp.
     */
    public String url;
    public Handler handler;
    /**
     * Set by requestAdShow. When hideDelay runs out, tick re-shows the bar only if this is set.
     */
    private boolean pendingShow;

    public MoreGamesPanel(Context context, int position__, boolean animated_, boolean timed_)
    {
        this.ad = null;
        // In the catalog's parameter order this gives maxTitleLength 11, visibleCount 4 and
        // categoryIndex 1, so tiles use the "large_" prefix.
        this.catalog = new MoreGamesCatalog(context, "round ping pong", "any", 0, 1, 11, 4);
        this.handler = new Handler();

        this.active = true;
        this.pendingShow = false;
        this.hidden = false;
        this.position = position__;
        this.timed = timed_;
        this.animated = animated_;
        this.panelHeight = 0;
        this.url = "";


        // Catching Error lets a banner that fails to build with an Error leave ad null instead of
        // ending the app.
        if(Build.VERSION.SDK_INT >= 14)
        {
            try
            {
                this.ad = new AdBanner(true);
            }
            catch(Error e)
            {
                this.ad = null;
            }
        }
        else
            this.ad = null;

        // Starts in -1..size-2, so the first nextApp lands on a random entry. Example: 5 apps and
        // random 0.6 give 3-1 = 2, and then 3.
        this.appIndex = (int)(Math.random() * this.catalog.apps.size()) - 1;
        this.prevIndex = ORIGIN.length - 1;
        // With rotateTimer at 0, the first tick rotates the tile at once.
        this.reset(context);
        this.requestAdShow();
    }

    /**
     * Replaces all margins with just a top margin. v must already carry RelativeLayout params, or
     * the cast throws.
     */
    private void setTopMargin(View v, int position, int margin)
    {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)v.getLayoutParams();
        lp.setMargins(0, margin, 0, 0);
        v.setLayoutParams(lp);
    }

    /**
     * True when the connectivity service reports an active network.
     */
    public static boolean isOnline(Context context)
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null;
    }

    /**
     * When the panel is inactive, the game view is returned as is. Sizes convert dp to pixels as
     * dp*dpi/160. Example at 320 dpi: the tile is 100 px high and the bar is 640x100 px.
     */
    public View buildView(final Context context, PingPongView gameView, final GameEngine engine, Main main)
    {
        if (this.active)
        {
            if(Build.VERSION.SDK_INT < 8)
            {
            }
            // create container, bar, tile,
            this.tileHeight = (engine.densityDpi * 50) / 160;


            this.panelHeight = engine.screenHeight - this.tileHeight;

            this.container = new LinearLayout(context);
            this.container.setOrientation(LinearLayout.VERTICAL);
            this.container.setLayoutParams(new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            this.container.setBackgroundColor(Color.rgb(255, 255, 255));

            // the gameview is always full height
            gameView.setLayoutParams(new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

            // banner bar, 320 x 50 dp
            this.bannerBar = new RelativeLayout(context);
            this.bannerBar.setLayoutParams(new LinearLayout.LayoutParams(((engine.densityDpi * 320) / 160), ((engine.densityDpi * 50) / 160)));
            this.bannerBar.setBackgroundColor(Color.rgb(255, 255, 255));
            // center it, no matter the orientation
            LinearLayout.LayoutParams barParams = (LinearLayout.LayoutParams)(this.bannerBar.getLayoutParams());
            barParams.gravity = Gravity.CENTER_HORIZONTAL;
            this.bannerBar.setLayoutParams(barParams);

            // Adding the bar before the game view puts it above the game in the vertical layout.
            this.container.addView(this.bannerBar);

            this.container.addView(gameView);
            this.tile = new RelativeLayout(context);
            this.tile.setLayoutParams(new RelativeLayout.LayoutParams(((engine.densityDpi * 320) / 160), this.tileHeight));
            this.tile.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                final Context ctx = context;
                    // Taps act only during play (phase 3) and only once nextApp has chosen a valid
                    // entry.
                    if(engine.phase == 3)
                    {
                        if(MoreGamesPanel.this.appIndex >= 0) // we have an app entry selected
                        {
                            engine.sound.playClick();
                            // Online, the tile opens url, and a failed launch falls back to screen
                            // -126. Offline, it goes to screen -110.
                            if (MoreGamesPanel.isOnline(ctx))
                            {
                                try
                                {
                                    ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MoreGamesPanel.this.url)));
                                }
                                catch(Exception e)
                                {
                                    engine.sound.playNo();
                                    MoreGamesPanel.this.handleRightPress(engine);
                                }
                            }
                            else
                            {
                                engine.sound.playNo();
                                MoreGamesPanel.this.handleLeftPress(engine);
                            }
                        }
                    }
                }
            });
            this.bannerBar.addView(this.tile);
            return this.container;
        }
        else
        {
            return gameView;
        }
    }


    /**
     * Marks the catalog as loaded even when inactive. Only the colour change depends on active.
     */
    public void darken()
    {
        this.catalog.loaded = true;
        if(this.active == true)
        {
            try
            {
                this.handler.post(
                        new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    MoreGamesPanel.this.bannerBar.setBackgroundColor(Color.rgb(0, 0, 0));
                                    MoreGamesPanel.this.container.setBackgroundColor(Color.rgb(0, 0, 0));
                                }
                                catch (Exception e2)
                                {

                                }
                            }
                        });
            }
            catch(Exception e)
            {

            }
        }
    }

    public void reset(Context context)
    {
        this.rotateTimer = 0.0f;
        this.offset = 0;
    }


    /**
     * The delay counts down only when timed and still positive. Reaching zero re-shows the bar if
     * a show was requested.
     */
    public void tick(Context context, double deltaMs)
    {
        if(this.active)
        {
            if (this.timed == true && this.hideDelay > 0.0f)
            {
                this.hideDelay -= deltaMs;
                if (this.hideDelay <= 0.0f)
                {
                    // show the panel again
                    if(this.pendingShow == true)
                    {
                        this.setPanelVisible(null, true, false);
                    }
                }
            }


            // rotate tile
            this.rotateTimer -= deltaMs;
            if(this.rotateTimer <= 0.0f)
            {
                // Adding 1000 keeps the overshoot: 10 minus a step of 30 gives -20, then 980. A
                // tick rotates at most once, however large the step.
                this.rotateTimer += 1000.0f;
                // change the app tile and check the ad
                this.nextApp(context);

                if(this.ad != null)
                {
                    // Online shows the banner and reloads it only after a failed load. Offline
                    // hides it.
                    if(MoreGamesPanel.isOnline(context) == true)
                    {
                        this.ad.setVisible(true);
                        if(this.ad.isLoaded() == false)
                            this.ad.loadAd();
                    }
                    else
                        this.ad.setVisible(false);
                }
            }
        }
    }



    /**
     * Each call adds a newly created ad view to the bar, so buildView must have made bannerBar
     * first.
     */
    public void showAd(final Context context, GameEngine engine)
    {
        if(this.ad != null && this.active && this.ad.enabled)
        {

            try
            {
                this.handler.post(
                        new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    MoreGamesPanel.this.bannerBar.addView(MoreGamesPanel.this.ad.createView(context));
                                }
                                catch (Exception e2)
                                {

                                }
                            }
                        });
            }
            catch(Exception e)
            {

            }
        }
    }

    /**
     * The game view goes back to full size in a LinearLayout, and the bar is set to GONE.
     */
    public void hide(final Context context, final PingPongView view)
    {
        if(this.active == true)
        {
            // Cleared before posting, so the panel switches off at once; the posted runnable
            // destroys the ad itself. Later tick, pause, resume and destroy calls then do nothing.
            this.active = false;
            try
            {
                this.handler.post(
                        new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    if(MoreGamesPanel.this.ad != null)
                                        MoreGamesPanel.this.ad.destroy();
                                    MoreGamesPanel.this.bannerBar.setVisibility(View.GONE);
                                    if(Build.VERSION.SDK_INT < 8)
                                    {
                                    }
                                    view.setLayoutParams(new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                                }
                                catch (Exception e2)
                                {

                                }
                            }
                        });
            }
            catch(Exception e)
            {

            }
        }
    }



    /**
     * Opens screen -110, the screen the tile uses when offline.
     */
    public void handleLeftPress(GameEngine engine)
    {
        int absState = Math.abs(engine.stateCode);

        // returnScreen keeps the code from before either menu. Entering -110 or -126 from one of these
        // menus (either sign) leaves it unchanged.
        if((absState != 110) && (absState != 126))
            engine.returnScreen = engine.stateCode;
        engine.setState(-110);
    }


    /**
     * Showing makes the bar visible only when untimed or once hideDelay has run out. With resize
     * and a view, the view gets panelHeight plus a top margin of tileHeight for position 0. Hiding
     * uses INVISIBLE and gives the view full height with no margin.
     */
    public void setPanelVisible(final PingPongView view, final boolean visible, final boolean resize)
    {
        if ((Build.VERSION.SDK_INT < 8) )
        {
        }
        if(visible)
        {
            try
            {
                this.handler.post(
                        new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    if((MoreGamesPanel.this.timed == false) || (MoreGamesPanel.this.hideDelay <= 0.0f))
                                        MoreGamesPanel.this.bannerBar.setVisibility(View.VISIBLE);

                                    if((resize == true) && (view != null))
                                    {
                                        view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, MoreGamesPanel.this.panelHeight));
                                        if(MoreGamesPanel.this.position == 0)
                                            setTopMargin(view, MoreGamesPanel.this.position, MoreGamesPanel.this.tileHeight);
                                    }
                                }
                                catch (Exception e2)
                                {

                                }
                            }
                        });
            }
            catch(Exception e)
            {

            }
        }
        else
        {
            try
            {
                this.handler.post(
                        new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    MoreGamesPanel.this.bannerBar.setVisibility(View.INVISIBLE);
                                    if((resize == true) && (view != null))
                                    {
                                        view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                                        if(MoreGamesPanel.this.position == 0)
                                            setTopMargin(view, MoreGamesPanel.this.position, 0);
                                    }
                                }
                                catch (Exception e2)
                                {

                                }
                            }
                        });
            }
            catch(Exception e)
            {

            }
        }
    }

    /**
     * Timed panels also hide their bar while paused.
     */
    public void pause()
    {
        if(this.active == true)
        {
            if(this.ad != null)
                this.ad.pause();
            if(this.timed == true)
                this.setPanelVisible(null, false, false);
        }
    }

    /**
     * A timed panel arms a 20-unit delay, after which tick re-shows the bar if requested.
     */
    public void destroy(Context context)
    {
        if(this.active == true)
        {
            if(this.ad != null)
                this.ad.destroy();
            if(this.timed == true)
                this.hideDelay = 20.0f;
        }
    }


    /**
     * Opens screen -126, the screen the tile uses when launching the link fails. returnScreen is
     * kept by the same rule as handleLeftPress.
     */
    public void handleRightPress(GameEngine engine)
    {
        int absState = Math.abs(engine.stateCode);

        if((absState != 110) && (absState != 126))
            engine.returnScreen = engine.stateCode;

        engine.setState(-126);
    }



    public void resume()
    {
        if(this.active == true)
        {
            if(this.ad != null)
                this.ad.resume();
        }
    }

    /**
     * Advances to the next entry, wrapping, and updates url at once. The image is loaded later on
     * the Handler thread, and that runnable reads appIndex when it runs, not when it is posted.
     */
    public void nextApp(final Context context)
    {
        this.appIndex ++;
        this.appIndex %= this.catalog.apps.size();
        url = this.catalog.apps.get(appIndex).url;

        try
        {
            // load the tile image and show it
            this.handler.post(
                    new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if(appIndex >= 0) // we have an app entry selected
                            {
                                try
                                {
                                    // internal first
                                    InputStream stream = context.openFileInput("flat_" + MoreGamesCatalog.PREFIXES[MoreGamesPanel.this.catalog.categoryIndex] + MoreGamesPanel.this.catalog.apps.get(appIndex).imageName);
                                    Drawable draw = Drawable.createFromStream(stream, "");
                                    MoreGamesPanel.this.tile.setBackgroundDrawable(draw);
                                    stream.close();
                                }
                                catch (Exception e1)
                                {
                                    try
                                    {
                                        // fall back to the bundled assets
                                        InputStream stream = context.getAssets().open("moregames/flat_" + MoreGamesCatalog.PREFIXES[MoreGamesPanel.this.catalog.categoryIndex] + MoreGamesPanel.this.catalog.apps.get(appIndex).imageName);
                                        Drawable draw = Drawable.createFromStream(stream, "");
                                        MoreGamesPanel.this.tile.setBackgroundDrawable(draw);
                                        stream.close();
                                    }
                                    catch (Exception e2)
                                    {
                                    }
                                }
                            }
                        }
                    });
        }
        catch(Exception e)
        {

        }
    }

    /**
     * Only sets the flag that tick checks when hideDelay expires.
     */
    public void requestAdShow()
    {
        this.pendingShow = true;
    }
}
