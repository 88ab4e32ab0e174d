/*
 * Robolectric tests with native graphics that drive the app through GameDriver frames and check
 * start-up: the intro screen's pixels and phases, then what a pause and resume of the activity do
 * to the phase, the game state and the table bitmap.
 */
package com.garnobex.rotatepingpong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    /**
     * Scans rows top to bottom minus one across the full width and returns at the first pixel
     * whose red channel is under 100; an empty range gives false.
     */
    private static boolean anyDark(Bitmap b, int top, int bottom) {
        for (int y = top; y < bottom; y++)
            for (int x = 0; x < b.getWidth(); x++)
                if (Color.red(b.getPixel(x, y)) < 100)
                    return true;
        return false;
    }

    @Test
    public void theIntroShowsTheLogoOnWhiteAndTheCreditThenTheMainMenu() throws Exception {
        GameDriver d = GameDriver.launch();
        d.frames(20);
        assertEquals(1, d.engine.phase);
        Bitmap intro = d.drawn();
        int h = intro.getHeight();
        assertEquals(Color.WHITE, intro.getPixel(2, 2));
        assertNotEquals(Color.WHITE, intro.getPixel(intro.getWidth() / 2, h / 2));
        // Only the bottom twentieth of rows is scanned: with h = 1000 that is rows 950 to 999.
        assertEquals(true, anyDark(intro, h - h / 20, h));

        d.frames(30);
        assertEquals(3, d.engine.phase);
        assertEquals(100, d.engine.stateCode);
    }

    @Test
    public void aGameInPlayComesBackPausedAfterTheActivityWasAway() throws Exception {
        GameDriver d = GameDriver.start();
        // The same taps that choose() in NormalPlayTest makes for game 0, plus 401 to leave the
        // help screen.
        for (int code : new int[] {110, 100, 401}) {
            d.tapZone(code);
            d.frame();
        }
        assertEquals(1, d.engine.stateCode);
        d.controller.pause();
        d.frames(2);
        // The pause frees the table bitmap; after resume it is loaded again, and play comes back
        // in state 2, the pause, not in play.
        assertTrue(d.view.table.isRecycled());
        d.controller.resume();
        d.frames(4);
        assertEquals(3, d.engine.phase);
        assertEquals(2, d.engine.stateCode);
        assertFalse(d.view.table.isRecycled());
    }

    // Back before the loop saw the pause, with Hardware off (the loop draws each frame itself): one loop reloads, a
    // step a frame (attach, load, done).
    @Test
    public void aQuickReturnLeavesOneLoopRunning() throws Exception {
        // Written before start, so the game starts with "hard" off.
        RuntimeEnvironment.getApplication().getSharedPreferences("options", Context.MODE_PRIVATE).edit().putBoolean("hard", false).commit();
        GameDriver d = GameDriver.start();
        d.controller.pause();
        d.controller.resume();
        d.frames(2);
        assertEquals(2, d.engine.phase);
        d.frame();
        assertEquals(3, d.engine.phase);
    }
}
