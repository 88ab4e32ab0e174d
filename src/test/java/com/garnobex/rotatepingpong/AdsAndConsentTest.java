/*
 * Starts Main through GameDriver and checks the consent dialog, the ad banner, the rotating app
 * tile and the remove-ads purchase. Every click or purchase is followed by at least one frame so
 * the game can act before the checks. Results are read from the private "options" preferences, the
 * engine's ads panel and Robolectric's shadows of dialogs, started activities and connectivity. A
 * tap that can't open its entry leaves a negative stateCode, and later frames draw the matching
 * positive screen.
 */
package com.garnobex.rotatepingpong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.LinearLayout;

import com.android.vending.billing.UnpaidBillingService;
import com.garnobex.rotatepingpong.ads.MoreGamesPanel;
import com.google.android.gms.ads.AdView;

import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdsAndConsentTest {

    /**
     * The game keeps its saved choices in the private "options" preferences; these tests read
     * "gdpr" and "view" from them.
     */
    private static SharedPreferences options(GameDriver d) {
        return d.main.getSharedPreferences("options", Context.MODE_PRIVATE);
    }

    /**
     * The banner counts as present only when a direct child of the bar is an AdView; deeper
     * descendants are not searched.
     */
    private static boolean barHasAd(GameDriver d) {
        for (int i = 0; i < d.engine.ads.bannerBar.getChildCount(); i++)
            if (d.engine.ads.bannerBar.getChildAt(i) instanceof AdView)
                return true;
        return false;
    }

    /**
     * The shadow returns the view the dialog was given; callers cast it to LinearLayout and reach
     * buttons by child index.
     */
    private static LinearLayout content(AlertDialog dialog) {
        return (LinearLayout) shadowOf(dialog).getView();
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void inTheEuTheConsentDialogAsksAndItsAnswersLeadOn() throws Exception {
        // After start's 50 frames the consent dialog is already on screen, and no banner has been
        // added while it waits for an answer.
        GameDriver d = GameDriver.start();
        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(consent.isShowing());
        assertFalse(barHasAd(d));
        // text, yes, no, pay (billing connected and ads shown), spacer
        assertEquals(5, content(consent).getChildCount());

        content(consent).getChildAt(3).performClick();   // pay: the unpaid store declines, nothing changes
        // The frame lets the game handle the click; the dialog stays up and ads stay active
        // because the purchase never completes.
        d.frame();
        assertTrue(consent.isShowing());
        assertTrue(d.engine.ads.active);

        content(consent).getChildAt(2).performClick();   // no: how to opt out
        d.frame();
        // The opt-out help is a separate dialog, so the latest dialog is fetched again instead of
        // reusing consent.
        AlertDialog optOut = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(consent.isShowing());
        assertEquals(d.main.getString(R.string.gdpr_how_to_disable), shadowOf(optOut).getTitle());
        content(optOut).getChildAt(3).performClick();    // back
        d.frame();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        // Going back builds a fresh consent dialog rather than reshowing the earlier one, hence
        // the identity check.
        assertNotSame(optOut, again);
        assertTrue(again.isShowing());

        content(again).getChildAt(1).performClick();     // yes
        d.frame();
        assertFalse(again.isShowing());
        // Accepting stores 10 under "gdpr" (0 is the default when unset) and adds the banner
        // without a restart.
        assertEquals(10, options(d).getInt("gdpr", 0));
        assertTrue(barHasAd(d));
    }

    @Test
    public void outsideTheEuNoDialogShowsAndTheBannerIsAdded() throws Exception {
        // The default time zone is global to the JVM, so it is saved here and restored in finally;
        // otherwise later tests would run in New York time.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            GameDriver d = GameDriver.start();
            // With this zone and the default qualifiers no alert dialog is shown at all, so
            // Robolectric returns null.
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            // Without asking, the game records 1 under "gdpr" and adds the banner straight away.
            assertEquals(1, options(d).getInt("gdpr", 0));
            assertTrue(barHasAd(d));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void theTileChangesEvery1000UnitsAndATapOpensItsEntry() throws Exception {
        GameDriver d = GameDriver.start();
        MoreGamesPanel ads = d.engine.ads;
        int shown = ads.appIndex;
        // Each frame takes weightX off rotateTimer, so ceil(timer / weightX) - 1 frames leave a
        // remainder in (0, weightX]; for a timer of 10 and weightX 4/3 that is ceil(7.5) - 1 = 7
        // frames, leaving 10 - 28/3 = 2/3.
        d.frames((int) Math.ceil(ads.rotateTimer / d.engine.weightX) - 1);   // the shown tile stays up to 1000 units
        assertEquals(shown, ads.appIndex);
        assertTrue(ads.rotateTimer > 0 && ads.rotateTimer <= d.engine.weightX);
        d.frame();
        // The next frame uses up the remainder and moves to the next catalog entry, wrapping to 0
        // after the last; the tile's url follows it.
        assertEquals((shown + 1) % ads.catalog.apps.size(), ads.appIndex);
        assertEquals(ads.catalog.apps.get(ads.appIndex).url, ads.url);

        ads.tile.performClick();
        // A tap on the tile starts an ACTION_VIEW intent carrying the shown entry's url.
        Intent opened = shadowOf(d.main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(ads.url, opened.getDataString());

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);   // no store to open it
        ads.tile.performClick();
        // Once the activity check is on, the view intent can't be started, and the game sets -126
        // instead.
        assertEquals(-126, d.engine.stateCode);

        // This frame lets the game handle -126 before the network is removed.
        d.frame();
        ConnectivityManager cm = (ConnectivityManager) d.main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        ads.tile.performClick();
        // With no active network the tap sets -110, and within three frames the view has been
        // drawn on screen 110.
        assertEquals(-110, d.engine.stateCode);
        d.frames(3);
        assertEquals(110, d.drawnScreen);
    }

    @Test
    public void buyingRemoveAdsHidesTheBarAndTheNextStartBuildsNone() throws Exception {
        GameDriver d = GameDriver.start();
        ((UnpaidBillingService) d.engine.config.service).addOwnedItem("remove_ads");
        // queryPurchases rereads the owned items, now including remove_ads; the following frame
        // applies it: screen 117, ads inactive, bar GONE and "view" saved as false.
        d.engine.config.queryPurchases();
        d.frame();
        assertEquals(117, d.engine.stateCode);
        assertFalse(d.engine.ads.active);
        assertEquals(View.GONE, d.engine.ads.bannerBar.getVisibility());
        assertFalse(options(d).getBoolean("view", true));

        // A second start reads the saved flag, so its engine has ads off and the game view's
        // parent is not a LinearLayout.
        GameDriver next = GameDriver.start();
        assertFalse(next.engine.ads.active);
        assertFalse(next.view.getParent() instanceof LinearLayout);
    }
}
