package com.garnobex.rotatepingpong;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs Main as the host does, one frame at a time: Main's own 16 ms TimerTask is captured instead of running on a
 * thread, and each frame runs that task as if a long frame had passed (weightX is capped at 4/3, so every frame is
 * the same), draws the view when the game asked for a draw, and runs the main thread's queue.
 */
public class GameDriver {
    public final ActivityController<Main> controller;
    public final Main main;
    public final GameEngine engine;
    public final MotionTracker input;
    public final GameSetup setup;
    public final PingPongView view;
    private final ManualTimer timer = new ManualTimer();
    private final Field lastFrameTime;
    private final Field loopStopped;
    private Bitmap frameBitmap;
    /** The screen code when the view was last drawn. */
    public int drawnScreen;

    /**
     * Stands in for Main's Timer: keeps the tasks that resumeGame schedules, so frames run on the test thread. Each
     * also waits far ahead in the real queue, where a task that Main cancels is purged, as it would stop running.
     */
    static class ManualTimer extends Timer {
        final List<TimerTask> tasks = new ArrayList<>();

        @Override
        public void schedule(TimerTask task, long delay, long period) {
            super.schedule(task, Long.MAX_VALUE / 4, period);
            if (purge() > 0)
                tasks.clear();   // the older tasks were cancelled: at most one runs at a time
            tasks.add(task);
        }
    }

    private GameDriver() throws Exception {
        controller = Robolectric.buildActivity(Main.class).create();
        main = controller.get();
        field("gameTimer").set(main, timer);
        lastFrameTime = field("lastFrameTime");
        loopStopped = field("loopStopped");
        engine = (GameEngine) field("gameState").get(main);
        input = (MotionTracker) field("input").get(main);
        setup = (GameSetup) field("setup").get(main);
        view = (PingPongView) field("gameView").get(main);
        controller.start().postCreate(null).resume().visible();
    }

    private static Field field(String name) throws Exception {
        Field f = Main.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Starts the game: create, start, resume; no frame has run yet. */
    public static GameDriver launch() throws Exception {
        return new GameDriver();
    }

    /** Starts the game and runs it through the intro to the main menu. */
    public static GameDriver start() throws Exception {
        GameDriver d = launch();
        d.frames(50);
        return d;
    }

    public void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(67));
        try {
            lastFrameTime.setLong(main, System.currentTimeMillis() - 1000);
            for (TimerTask task : new ArrayList<>(timer.tasks))
                if (!loopStopped.getBoolean(main))   // the task cancels itself when the activity pauses
                    task.run();
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
        if (!view.redrawPending) {
            if (frameBitmap == null) {
                frameBitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
                frameBitmap.setDensity(Bitmap.DENSITY_NONE);   // as the device's hardware canvas: no density scaling
            }
            view.draw(new Canvas(frameBitmap));
            drawnScreen = engine.stateCode;
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void frames(int n) {
        for (int i = 0; i < n; i++)
            frame();
    }

    /** A touch at a point in game units, as Main receives it from the window. */
    private void touch(int action, int xUnits, int yUnits) {
        float x = xUnits * engine.densityScale / 60f;
        float y = yUnits * engine.densityScale / 60f + (engine.ads.active ? engine.ads.tileHeight : 0);
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        main.onTouchEvent(e);
        e.recycle();
        frame();
    }

    public void press(int xUnits, int yUnits) { touch(MotionEvent.ACTION_DOWN, xUnits, yUnits); }

    public void move(int xUnits, int yUnits) { touch(MotionEvent.ACTION_MOVE, xUnits, yUnits); }

    public void release(int xUnits, int yUnits) { touch(MotionEvent.ACTION_UP, xUnits, yUnits); }

    public void tap(int xUnits, int yUnits) {
        press(xUnits, yUnits);
        release(xUnits, yUnits);
    }

    /** Taps the centre of the zone with this code on the current screen; fails if the screen shows no such zone. */
    public void tapZone(int code) {
        TouchZones z = engine.touchZones;
        for (int i = 0; i < z.count; i++) {
            if (z.codes[i] == code) {
                tap(z.centerX[i], z.centerY[i]);
                return;
            }
        }
        throw new AssertionError("no zone " + code + " on screen " + engine.stateCode);
    }

    public void key(int keyCode) {
        main.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        frame();
    }

    /** The game view as last drawn. */
    public Bitmap drawn() {
        return frameBitmap;
    }
}
