/*
 * Exercises the menus through GameDriver frames: each test begins on screen 100 after start and
 * moves by tapping the touch zones the current screen lays out, or by the back key. A zone is
 * found by its code in the engine's touch zone arrays, so a tap fails when the current screen
 * lacks it. Some tests set engine fields or call setState with a negative code and run a frame to
 * reach a screen directly. Saved settings are read back from the "options" preferences, and
 * network loss is simulated through the shadow connectivity manager.
 */
package com.garnobex.rotatepingpong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;

import com.android.vending.billing.UnpaidBillingService;
import com.google.android.gms.games.leaderboard.LeaderboardScore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSensor;

/** The menus through Main's frames: taps on the zones each screen lays out, and the back key. */
@RunWith(RobolectricTestRunner.class)
public class MenuControllerTest {
    private GameDriver d;
    private GameEngine e;
    /**
     * Holds the network info taken by online(false) so online(true) can put it back; it is null
     * until the first online(false).
     */
    private NetworkInfo network;

    @Before
    public void setUp() throws Exception {
        d = GameDriver.start();
        e = d.engine;
        // Checking screen 100 here means every test begins from the same screen.
        assertEquals(100, e.stateCode);
    }

    // Taps a zone, then runs the frame that enters the next screen.
    private void go(int... codes) {
        // Each code is looked up on the screen current at that point, so a list such as go(112,
        // 113) walks through screens in order.
        for (int code : codes) {
            d.tapZone(code);
            d.frame();
        }
    }

    private void back() {
        // key already runs one frame; the extra frame lets the screen change it asked for take
        // effect.
        d.key(KeyEvent.KEYCODE_BACK);
        d.frame();
    }

    /**
     * Returns the zone's index into the touch zone arrays; calling it just for its check asserts
     * that the zone exists on this screen.
     */
    private int zone(int code) {
        for (int i = 0; i < e.touchZones.count; i++)
            if (e.touchZones.codes[i] == code)
                return i;
        throw new AssertionError("no zone " + code);
    }

    // Presses slider code at dx from its centre and lets go there.
    private void slide(int code, int dx) {
        int i = zone(code);
        // Press and release at the same spot, each with its own frame; the slider takes its value
        // from where it was pressed, offset dx game units from its centre.
        d.press(e.touchZones.centerX[i] + dx, e.touchZones.centerY[i]);
        d.release(e.touchZones.centerX[i] + dx, e.touchZones.centerY[i]);
    }

    private SharedPreferences options() {
        return d.main.getSharedPreferences("options", Context.MODE_PRIVATE);
    }

    // Takes the active network away, or gives the one taken back.
    private void online(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) d.main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only going offline saves the current network; calling online(true) first would pass the
        // null field and leave the device offline.
        if (!on)
            network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(on ? network : null);
    }

    @Test
    public void selectGameAndBack() {
        go(110);
        assertEquals(101, e.stateCode);
        // Screen 101 must lay out zones 100 to 103.
        for (int code = 100; code <= 103; code++)
            zone(code);
        go(400);
        assertEquals(100, e.stateCode);
        go(110);
        back();
        assertEquals(100, e.stateCode);
        // Back on screen 100 finishes the activity instead of changing screen.
        back();
        assertTrue(d.main.isFinishing());
    }

    @Test
    public void gameStartsWithHelpUntilItWasSeen() {
        // 110 then 102 picks game type 2; while the help hasn't been seen the game enters screen 4
        // first.
        go(110, 102);
        assertEquals(2, e.gameType);
        assertEquals(4, e.stateCode);
        e.helpShown = true;
        // With helpShown set, requesting -101 and running a frame returns to screen 101, where
        // zone 100 now leads straight to state 1.
        e.setState(-101);
        d.frame();
        go(100);
        assertEquals(1, e.stateCode);
    }

    @Test
    public void musicSliderSetsAndSavesVolume() {
        go(112, 113);
        assertEquals(111, e.stateCode);
        // A press at the slider's centre sets 5; the value reaches "music" only on leaving through
        // zone 400, which leads to screen 104.
        slide(600, 0);
        assertEquals(5, e.musicVolume);
        go(400);
        assertEquals(104, e.stateCode);
        assertEquals(5, options().getInt("music", -1));
    }

    @Test
    public void slidersStopAtTheirLimits() {
        go(112, 113);
        // An offset of 1200 units lies well past each end, so values stop at their limits: sound
        // at 0, which also turns sfx off, and background style at 2.
        slide(601, -1200);
        assertEquals(0, e.soundVolume);
        assertFalse(e.sound.sfxEnabled);
        slide(602, 1200);
        assertEquals(2, e.backgroundStyle);
    }

    // Without hardware support rows 4 and 5 are Palette and Dither.
    @Test
    public void paletteAndDitherWithoutHardwareSupport() {
        // The flag is set before the screens are entered, so 402 and 403 turn Palette and Dither
        // off; back saves both.
        e.hardwareSupported = false;
        go(112, 113);
        go(402, 403);
        assertFalse(e.highColor);
        assertFalse(e.dither);
        back();
        // getBoolean defaults to true here, so false proves the value was written.
        assertFalse(options().getBoolean("32bit", true));
        assertFalse(options().getBoolean("dither", true));
    }

    // Hardware off: the view stops drawing itself and the frames go to its surface; Palette shows.
    @Test
    public void hardwareOffDrawsThroughTheSurface() {
        go(112, 113);
        // Zone 406 turns hardware off: the view stops drawing itself, and zone 402 now appears on
        // this screen.
        go(406);
        assertFalse(e.hardware);
        assertTrue(d.view.willNotDraw());
        zone(402);
        d.frames(2);
        // After two frames the shadow surface holds a posted bitmap, the frame the game drew
        // there.
        assertTrue(((ShadowGameSurfaceView) Shadow.extract(d.view)).posted != null);
        back();
        assertFalse(options().getBoolean("hard", true));
    }

    @Test
    public void gyroscopeRegistersTheSensorListener() {
        // The accelerometer is added to the shadow sensor manager so choosing mode 2 has a sensor
        // to listen to.
        shadowOf(d.main.sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        go(112, 114);
        assertEquals(112, e.stateCode);
        go(504);
        assertEquals(2, e.controlMode);
        // Mode 2 registers Main as the listener; zone 502 sets mode 0 and removes it again.
        assertTrue(shadowOf(d.main.sensorManager).hasListener(d.main));
        go(502);
        assertEquals(0, e.controlMode);
        assertFalse(shadowOf(d.main.sensorManager).hasListener(d.main));
    }

    // The texts that the current screen draws.
    private List<String> texts() {
        // Only drawGame's drawText(String, float, float, Paint) calls are captured, nothing is
        // drawn, so 8 by 8 pixels suffices; text drawn through other overloads is missed.
        final List<String> texts = new ArrayList<>();
        d.view.drawGame(new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        }, e, d.input);
        return texts;
    }

    @Test
    public void languageSwitchChangesTheDrawnTexts() {
        go(112, 115);
        assertEquals(113, e.stateCode);
        assertTrue(texts().containsAll(Arrays.asList("Language", "Back")));
        // Zone 501 sets languageCode 1, and the same screen's texts come back in Russian; 400
        // saves the code under "language".
        go(501);
        assertEquals(1, e.languageCode);
        assertTrue(texts().containsAll(Arrays.asList("Язык", "Назад")));
        go(400);
        assertEquals(1, options().getInt("language", -1));
    }

    @Test
    public void settingsFromPauseGoBackToPause() {
        // Requesting -119 and running a frame enters 119; settings opened from there is screen
        // 120, and back returns to 119, not the main menu.
        e.setState(-119);
        d.frame();
        go(113);
        assertEquals(120, e.stateCode);
        back();
        assertEquals(119, e.stateCode);
        go(400);
        assertEquals(2, e.stateCode);
    }

    // Signed out: sign in, see this device's best, switch tabs and collections, sign out.
    @Test
    public void leaderboardSignsInAndShowsTheBestScore() {
        // A best of 1234 is stored locally before signing in, so after 201 and five frames board
        // 4's first row shows 1234 under the player's name.
        d.setup.updateBestScore(d.main, 1234, 0);
        go(111);
        assertEquals(106, e.stateCode);
        go(201);
        d.frames(5);
        assertEquals(103, e.stateCode);
        LeaderboardManager gs = e.gameState;
        assertEquals(4, e.currentBoard);
        assertEquals(1234, gs.boardScores[4][0]);
        assertEquals(gs.playerName, gs.boardNames[4][0]);
        // Zone 302 switches to board 1, which has no rows; 301 switches to board 0, which also
        // shows 1234.
        go(302);
        d.frames(3);
        assertEquals(1, e.currentBoard);
        assertEquals(0, gs.boardCounts[1]);
        go(301);
        d.frames(3);
        assertEquals(0, e.currentBoard);
        assertEquals(1234, gs.boardScores[0][0]);
        // Zone 306 clears globalScope, and a few frames later board 0 counts as loaded for that
        // scope.
        go(306);
        assertFalse(gs.globalScope);
        d.frames(3);
        assertTrue(gs.loadedBoards[0]);
        // Another player, without an avatar, ahead on the total: as a scope switch reloads it, the board's icons count
        // as done only once this player's icon is in.
        gs.apiClient.boards.get(LeaderboardManager.leaderboardIds[4]).put("Other", new LeaderboardScore(99999, "Other", null));
        // Icons are reset before reloading board 4 with the current scope, so doneBoards[4] must
        // be set again by this load.
        gs.resetIcons(true);
        gs.loadLeaderboard(4, gs.globalScope);
        // Main-thread tasks run one at a time, at most ten, so a board that never completes fails
        // the assert instead of looping forever.
        for (int i = 0; i < 10 && !gs.doneBoards[4]; i++)
            shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(gs.doneBoards[4]);
        assertEquals("Other", gs.boardNames[4][0]);
        // Other's 99999 puts it first; row 1 is this player, whose icon has to be in before the
        // board is done.
        assertTrue(gs.boardIcons[4][1] != null);
        // Zone 206 signs out to screen 123, and 200 returns to the main menu.
        go(206);
        assertEquals(123, e.stateCode);
        assertFalse(gs.connected);
        go(200);
        assertEquals(100, e.stateCode);
    }

    @Test
    public void aSignedInPlayerIsConnectedAgainOnTheNextStart() throws Exception {
        go(111, 201);
        d.frames(5);
        assertEquals(103, e.stateCode);
        // A second driver in the same test sees the first run's sign-in, so the new engine starts
        // connected.
        GameDriver next = GameDriver.start();
        assertTrue(next.engine.gameState.connected);
        assertTrue(next.engine.gameState.apiClient.d());
    }

    @Test
    public void leaderboardPanelScrollsWithinItsRows() {
        go(111, 201);
        d.frames(5);
        assertEquals(103, e.stateCode);
        // The press lands mid-panel, 100 units above the content bottom, so the drag starts inside
        // the rows.
        int x = (e.panelLeft + e.panelRight) / 2;
        int y = e.contentBottom - 100;
        d.press(x, y);
        d.move(x, y - 3000);
        // Dragging up 3000 units scrolls by exactly 3000.
        assertEquals(3000, (int) e.scrollPosition);
        d.move(x, y - 20000);
        // The scroll stops at 14999 minus the visible height contentBottom - contentTop; a visible
        // height of 999 would give 14000.
        assertEquals(14999 - e.contentBottom + e.contentTop, (int) e.scrollPosition);
        d.move(x, y + 20000);
        assertEquals(0, (int) e.scrollPosition);
        d.release(x, y + 20000);
        d.frame();
        // Letting go at the top limit adds no glide, so scrolling stays at 0 on the next frame.
        assertEquals(0, (int) e.scrollPosition);
        // A quick upward flick: the panel glides on after the finger lifts, slows and comes to rest.
        d.press(x, y);
        d.move(x, y - 600);
        d.move(x, y - 1200);
        d.release(x, y - 1200);
        // step starts at MAX_VALUE so the first comparison passes; each later frame must move the
        // panel forward by less than the frame before.
        double last = e.scrollPosition, step = Double.MAX_VALUE;
        assertEquals(1200, (int) last);
        for (int i = 0; i < 10; i++) {
            d.frame();
            assertTrue(e.scrollPosition - last > 0 && e.scrollPosition - last < step);
            step = e.scrollPosition - last;
            last = e.scrollPosition;
        }
        d.frames(60);
        last = e.scrollPosition;
        d.frame();
        assertEquals(last, e.scrollPosition, 0);
        // After 60 more frames the panel has stopped, past twice the 1200-unit drag but short of
        // the limit.
        assertTrue(last > 2400 && last < 15000 - e.contentBottom + e.contentTop);
        back();
        assertEquals(100, e.stateCode);
    }

    @Test
    public void signInFailureShowsTheReasonAndRetries() {
        go(111);
        // The network goes away after entering the board screen, so the sign-in attempt itself
        // fails: screen 109 shows the reason.
        online(false);
        go(201);
        d.frames(3);
        assertEquals(109, e.stateCode);
        assertEquals("Network error", e.gameState.statusMessage);
        online(true);
        // With the network back, zone 203 retries and reaches 103.
        go(203);
        d.frames(3);
        assertEquals(103, e.stateCode);
    }

    @Test
    public void offlineLeaderboardShowsNetworkError() {
        // Offline before entering, zone 111 leads to 110 instead of 106, and 200 returns to 100.
        online(false);
        go(111);
        assertEquals(110, e.stateCode);
        go(200);
        assertEquals(100, e.stateCode);
    }

    // After a game the board asks to sign in "to submit"; Later goes on to the recommended apps.
    @Test
    public void finishedGameLeadsToSubmitThenRecommendations() {
        // Requesting -102 enters the after-game screen; 405 leads to 105, 202 to 125, and 405
        // again to 100.
        e.setState(-102);
        d.frame();
        go(405);
        assertEquals(105, e.stateCode);
        go(202);
        assertEquals(125, e.stateCode);
        go(405);
        assertEquals(100, e.stateCode);
    }

    @Test
    public void unpaidBillingBuysNothing() {
        go(701);
        assertEquals(114, e.stateCode);
        // With the unpaid store, zone 118 leaves the screen at 114 and ads stay active.
        go(118);
        assertEquals(114, e.stateCode);
        assertTrue(e.ads.active);
        go(400, 702, 116);
        assertEquals(115, e.stateCode);
        // The 702 and 116 path ends on 115, and heartLevel stays 0.
        assertEquals(0, e.config.heartLevel);
    }

    @Test
    public void billingDisconnectedIsNotSupported() {
        // With billing disconnected, zone 118 leads to 116, and so does the 702 and 116 path.
        e.config.connected = false;
        go(701, 118);
        assertEquals(116, e.stateCode);
        go(200, 702, 116);
        assertEquals(116, e.stateCode);
    }

    @Test
    public void restoreAppliesOwnedItemsOnce() {
        ((UnpaidBillingService) e.config.service).addOwnedItem("heart2");
        // The start already restored (nothing then), so the button is off.
        assertTrue(e.config.restFlag);
        // restFlag set means 117 returns to 100 without restoring; once cleared, 117 leads to 118
        // and owned heart2 gives heartLevel 2.
        go(117);
        assertEquals(100, e.stateCode);
        e.config.restFlag = false;
        go(117);
        assertEquals(118, e.stateCode);
        assertEquals(2, e.config.heartLevel);
    }

    @Test
    public void recommendedAppOpensItsUrl() {
        go(700);
        assertEquals(124, e.stateCode);
        // Screen 124 lays out zones 900 to 903.
        for (int code = 900; code <= 903; code++)
            zone(code);
        d.tapZone(901);
        Intent opened = shadowOf(d.main.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // Zone 901 opens the catalog entry at nextIndex.
        assertEquals(e.ads.catalog.apps.get(e.ads.catalog.nextIndex).url, opened.getDataString());
        online(false);
        // Offline, zone 902 leads to 110, and 200 returns to 124, the screen it came from, whereas
        // at 866 the same zone led back to 100.
        go(902);
        assertEquals(110, e.stateCode);
        go(200);
        assertEquals(124, e.stateCode);
    }
}
