/*
 * Hosts the game as an Android activity. onCreate builds every game object, and touch, key and
 * accelerometer input is forwarded into the MotionTracker. The game loop runs on a Timer.
 * resumeGame, called from onResume, schedules a 16 ms task that measures frame time, feeds it to
 * the engine as step weights, updates input and game state, then requests a frame. pauseGame,
 * called from onPause, only sets stopRequested; the next tick tears down setup and sound and
 * cancels itself. Billing and leaderboard results come back through onActivityResult.
 */
package com.garnobex.rotatepingpong;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import com.garnobex.rotatepingpong.ads.MoreGamesPanel;

public class Main extends Activity implements SensorEventListener {
    public boolean hardwareAccelerated;
    public SensorManager sensorManager;
    private Timer gameTimer;
    private TimerTask loopTask;
    private PingPongView gameView;
    private GameUpdater updater;
    private MotionTracker input;
    private SoundPlayer sound;
    private GameEngine gameState;
    private GameSetup setup;
    private Context context;
    private MoreGamesPanel moreGames;
    private LeaderboardManager gameServices;
    private BillingManager billing;
    /**
     * When set, the next tick sleeps 2 seconds before doing its work.
     */
    private boolean pauseDelay;
    /**
     * Set by pauseGame and read by the loop task, which performs the teardown on the timer thread.
     */
    private boolean stopRequested;
    /**
     * True while no loop task is running. onDestroy drops its references only in that case.
     */
    private boolean loopStopped;
    /**
     * Wall-clock times of the last two ticks, from which the frame step is derived.
     */
    private long lastFrameTime;
    private long previousFrameTime;

    /**
     * Converts screen pixels to game units with x * 60 / densityScale (150 px at scale 1.5 becomes
     * 6000) and records the event for the loop.
     */
    private void handleTouch(MotionEvent event) {
        int offsetY;
        if (this.input != null) {
            // When the more-games panel is shown, its tile height sits above the game view, so it
            // is subtracted from y.
            if (this.moreGames.active) {
                offsetY = this.moreGames.tileHeight;
            } else {
                offsetY = 0;
            }
            float x = (event.getX() * 60.0f) / this.gameState.densityScale;
            float y = ((event.getY() - ((float) offsetY)) * 60.0f) / this.gameState.densityScale;
            int action = event.getAction();
            // Action 2 is ACTION_MOVE and is recorded only while input.valid is set. 1 is
            // ACTION_UP and 0 is ACTION_DOWN. Every branch clears valid and sets justReset, which
            // makes the next tick call input.update.
            if (action == 2 && this.input.valid) {
                this.input.nextState = 3;
                this.input.moveX = x - this.input.rawX;
                this.input.moveY = y - this.input.rawY;
                this.input.rawX = x;
                this.input.rawY = y;
                this.input.valid = false;
                this.input.justReset = true;
            } else if (action == 1) {
                this.input.nextState = 1;
                this.input.moveX = x - this.input.rawX;
                this.input.moveY = y - this.input.rawY;
                this.input.rawX = x;
                this.input.rawY = y;
                this.input.valid = false;
                this.input.justReset = true;
            } else if (action == 0) {
                // A press zeroes the move delta and sets both the current and previous points to
                // the touch, so the first drag step is measured from here.
                this.input.nextState = 2;
                this.input.rawX = x;
                this.input.rawY = y;
                this.input.prevRawX = x;
                this.input.prevRawY = y;
                this.input.moveX = 0.0f;
                this.input.moveY = 0.0f;
                this.input.valid = false;
                this.input.justReset = true;
            }
        }
    }

    public void resumeGame() {
        this.stopRequested = false;
        // Phase 101 finishes the activity instead of resuming.
        if (this.gameState.phase == 101) {
            finish();
            return;
        }
        this.input.reset();
        this.moreGames.destroy(this.context);
        this.pauseDelay = false;
        this.gameView.redrawPending = true;
        // Phases 100, 1 and -1 become -1, and every other phase becomes -2 before the loop
        // restarts.
        if (this.gameState.phase == 100 || this.gameState.phase == 1 || this.gameState.phase == -1) {
            this.gameState.phase = -1;
        } else {
            this.gameState.phase = -2;
        }
        this.loopStopped = false;
        // Reset so the first tick measures from now, not from before the pause.
        this.lastFrameTime = System.currentTimeMillis();
        // A loop that has not yet seen stopRequested is cancelled, so that only one runs.
        if (this.loopTask != null) {
            this.loopTask.cancel();
        }
        // Ticks every 16 ms. A tick does work only when redrawPending is true, so slow drawing
        // throttles updates.
        this.gameTimer.schedule(this.loopTask = new TimerTask() {
            @Override
            public void run() {
                if (Main.this.gameView.redrawPending) {
                    Main.this.previousFrameTime = Main.this.lastFrameTime;
                    Main.this.lastFrameTime = System.currentTimeMillis();
                    if (Main.this.pauseDelay) {
                        Main.this.pauseDelay = false;
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                        }
                    }
                    // Teardown runs here on the timer thread, between updates, and loopStopped
                    // then tells onDestroy that the references can be dropped.
                    if (Main.this.stopRequested) {
                        Main.this.setup.stop();
                        Main.this.setup.recycleBitmaps();
                        Main.this.setup.start();
                        Main.this.setup.recycleLogo();
                        Main.this.setup.detach();
                        Main.this.sound.stopMusic();
                        Main.this.sound.release();
                        cancel();
                        Main.this.loopStopped = true;
                        return;
                    }
                    // Keeps the last five frame steps, newest in weightX. A step of 1.0 is 50 ms,
                    // so ticks 16 ms apart give 0.32 and speedCurrent 62.5.
                    Main.this.gameState.weightV = Main.this.gameState.weightW;
                    Main.this.gameState.weightW = Main.this.gameState.weightZ;
                    Main.this.gameState.weightZ = Main.this.gameState.weightY;
                    Main.this.gameState.weightY = Main.this.gameState.weightX;
                    Main.this.gameState.weightX = (Main.this.lastFrameTime - Main.this.previousFrameTime) / 50.0f;
                    Main.this.gameState.speedPrev2 = Main.this.gameState.speedPrev;
                    Main.this.gameState.speedPrev = Main.this.gameState.speedCurrent;
                    // Guards the division: a zero step leaves speedCurrent as it was.
                    if (Main.this.gameState.weightX > 0.0d) {
                        Main.this.gameState.speedCurrent = 20.0f / ((float) Main.this.gameState.weightX);
                    }
                    // maxSpeed averages the last three speedCurrent values. It is computed before
                    // the clamp below, so it uses the raw step.
                    Main.this.gameState.maxSpeed = (Main.this.gameState.speedCurrent + Main.this.gameState.speedPrev + Main.this.gameState.speedPrev2) / 3.0f;
                    // The step is clamped to between 0 and about 4/3. A gap over roughly 67 ms
                    // advances the game as if it were 67 ms, and a clock that goes backwards gives
                    // 0.
                    if (Main.this.gameState.weightX > 1.3333333730697632d) {
                        Main.this.gameState.weightX = 1.3333333730697632d;
                    }
                    if (Main.this.gameState.weightX < 0.0d) {
                        Main.this.gameState.weightX = 0.0d;
                    }
                    // Input is advanced only when an event has arrived since the last tick, or
                    // while the tracker state is 1.
                    if (Main.this.input.justReset || Main.this.input.state == 1) {
                        Main.this.input.justReset = false;
                        Main.this.input.update(Main.this.gameState.weightX);
                    }
                    Main.this.updater.update((Main) Main.this.context, this, Main.this.context, Main.this.gameState, Main.this.input, Main.this.setup, Main.this.sound);
                    // Draws only when the engine does not want another update first, is not both
                    // blocked and swapped, has a non-negative state code, and the previous frame
                    // is done. Hardware mode posts an invalidate to the UI thread; otherwise the
                    // frame is drawn here on the timer thread.
                    if (!Main.this.gameState.needsRedraw && (!Main.this.gameState.blocked || !Main.this.gameState.hasSwapped) && Main.this.gameState.stateCode >= 0 && Main.this.gameView.redrawPending) {
                        Main.this.gameView.redrawPending = false;
                        if (Main.this.gameState.hardware) {
                            Main.this.gameView.postInvalidate();
                        } else {
                            Main.this.gameView.renderFrame(Main.this.gameState, Main.this.input);
                        }
                    }
                    // After a release no zone stays active, so TouchZones.hitTest needs a fresh
                    // press (state 2) to claim a zone.
                    if (Main.this.input.state == 1) {
                        Main.this.gameState.touchZones.activeIndex = -1;
                    }
                    Main.this.gameState.needsRedraw = false;
                }
            }
        }, 0, 16);
    }

    /**
     * Only requests the stop; resources are released on the next loop tick. Sensors are
     * unregistered here because onResume registers them again.
     */
    public void pauseGame() {
        unregisterSensors();
        this.sound.stopMusic();
        this.moreGames.pause();
        this.stopRequested = true;
    }

    public void registerSensors() {
        if (this.gameState.controlMode == 2) {
            // Sensor type 1 is the accelerometer, sampled about every 50000 microseconds. It is
            // used only in control mode 2.
            this.sensorManager.registerListener(this, this.sensorManager.getDefaultSensor(1), 50000);
        }
    }

    public void unregisterSensors() {
        if (this.gameState.controlMode == 2) {
            this.sensorManager.unregisterListener(this);
        }
    }

    public void exitGame() {
        finish();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent data) {
        String purchaseInfo;
        if (requestCode == 1001 && this.billing != null) {
            this.billing.buyPending = false;
            if (data != null && (purchaseInfo = data.getStringExtra("INAPP_PURCHASE_DATA")) != null && responseCode == -1) {
                try {
                    this.billing.onPurchase(new JSONObject(purchaseInfo).getString("productId"));
                } catch (JSONException e) {
                    // Malformed purchase data is ignored
                }
            }
        } else if (requestCode == 9001 && this.gameServices != null) {
            this.gameServices.onActivityResult(requestCode, responseCode);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Feature 1 removes the title bar. Flags 1152 combine fullscreen and keep-screen-on.
        requestWindowFeature(1);
        getWindow().setFlags(1152, 1152);
        this.context = this;
        if (Build.VERSION.SDK_INT >= 14) {
            this.hardwareAccelerated = true;
        } else {
            this.hardwareAccelerated = false;
        }
        if (this.hardwareAccelerated) {
            // From API 14 the window requests hardware acceleration (flag 16777216).
            getWindow().setFlags(16777216, 16777216);
        }
        try {
            Thread.currentThread().setPriority(10);
        } catch (Exception e2) {
        }
        this.sensorManager = (SensorManager) this.context.getSystemService("sensor");
        // Catching Error lets a missing library class leave gameServices null instead of crashing.
        // Every use in this class checks it for null.
        if (Build.VERSION.SDK_INT >= 9) {
            try {
                this.gameServices = new LeaderboardManager(this);
            } catch (Error e3) {
                this.gameServices = null;
            }
        } else {
            this.gameServices = null;
        }
        this.gameView = new PingPongView(this);
        this.moreGames = new MoreGamesPanel(this.context, 0, false, true);
        this.updater = new GameUpdater();
        this.input = new MotionTracker();
        this.sound = new SoundPlayer(this);
        // Construction order matters. The engine needs input, sound, view, panel and leaderboard;
        // setup needs the view and engine; billing needs the engine. Billing is therefore attached
        // afterwards and may be null.
        this.gameState = new GameEngine(this, this.input, this.sound, this.gameView, this.moreGames, this.gameServices);
        this.setup = new GameSetup(this.gameView, this.gameState);
        this.gameState.hardwareSupported = this.hardwareAccelerated;
        this.gameView.bind(this.gameState, this.input);
        this.gameTimer = new Timer();
        this.billing = null;
        if (Build.VERSION.SDK_INT >= 8) {
            try {
                this.billing = new BillingManager(this, this.gameState);
            } catch (Error e4) {
            }
        }
        this.gameState.attach(this.context, this.setup, this.input, this.billing);
        if (this.gameServices != null) {
            this.gameServices.attach(this.setup, this.gameState);
        }
        // Options must be loaded before the view's hardware, color-depth and dither settings and
        // the volumes are applied from them.
        this.setup.loadOptions(this.context);
        this.setup.loadScores(this.context);
        this.gameState.detectLanguage(this);
        this.gameView.setHardware(this.gameState.hardware);
        this.gameView.set32bitPallete(this.gameState.highColor);
        this.gameView.setDither(this.gameState.dither);
        this.gameState.sound.setSfxVolume(this.gameState.soundVolume);
        this.gameState.sound.setMusicVolume(this.gameState.musicVolume);
        // The panel wraps the game view, and the resulting view becomes the content.
        setContentView(this.moreGames.buildView(this.context, this.gameView, this.gameState, this));
        this.stopRequested = false;
        // No loop runs until onResume, so onDestroy can drop references even if a resume never
        // happened.
        this.loopStopped = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops future ticks. References are nulled only when the loop has
        // already stopped, since a running tick may still use them.
        if (this.gameTimer != null) {
            this.gameTimer.cancel();
        }
        this.moreGames.destroy(this.context);
        if (this.loopStopped) {
            this.gameView = null;
            this.updater = null;
            this.input = null;
            this.sound = null;
            this.gameState = null;
            this.setup = null;
            this.gameServices = null;
        }
        if (this.billing != null) {
            this.billing.disconnect();
            this.billing = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and menu are consumed on key-down so that only onKeyUp acts on them.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (this.input == null) {
            return super.onKeyUp(keyCode, event);
        }
        // Back and menu become flags on the tracker for the game loop to read. Other keys fall
        // through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.input.backPressed = true;
            this.input.justReset = true;
            return true;
        } else if (keyCode != KeyEvent.KEYCODE_MENU) {
            return super.onKeyUp(keyCode, event);
        } else {
            this.input.menuPressed = true;
            this.input.justReset = true;
            return true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseGame();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setVolumeControlStream(3);
        registerSensors();
        resumeGame();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (this.input != null) {
            double sx = (double) event.values[0];
            double sy = (double) event.values[1];
            // Keeps a three-deep history of the tilt angle atan2(x, y) and a five-deep history of
            // the raw x and y readings, newest in sumX and sampleX.
            this.input.sumZ = this.input.sumY;
            this.input.sumY = this.input.sumX;
            // A reading of exactly zero on both axes keeps the previous angle instead of producing
            // atan2(0, 0) = 0.
            if (sx != 0.0d || sy != 0.0d) {
                this.input.sumX = Math.atan2(sx, sy);
            }
            this.input.sampleX4 = this.input.sampleX3;
            this.input.sampleX3 = this.input.prevSampleX2;
            this.input.prevSampleX2 = this.input.prevSampleX;
            this.input.prevSampleX = this.input.sampleX;
            this.input.sampleY4 = this.input.sampleY3;
            this.input.sampleY3 = this.input.prevSampleY2;
            this.input.prevSampleY2 = this.input.prevSampleY;
            this.input.prevSampleY = this.input.sampleY;
            this.input.sampleX = sx;
            this.input.sampleY = sy;
            // Marks new input so the next tick runs input.update.
            this.input.justReset = true;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (this.gameServices != null) {
            this.gameServices.onStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (this.gameServices != null) {
            this.gameServices.disconnect();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        handleTouch(event);
        return false;
    }
}
