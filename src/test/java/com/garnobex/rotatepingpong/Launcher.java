package com.garnobex.rotatepingpong;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

/**
 * Not a test: starts Main under Robolectric as a phone would (create, start, resume, the game's own Timer running)
 * and plays the host's part: runs the main thread's queue, draws the game view whenever the game asks, hands the game
 * the touches and keys of the script, and writes screenshots to target/NAME.png. Pixel coordinates are the window's.
 *   mvn -q test -Dtest=Launcher -Dlauncher.script="wait 4; shot menu; tap 360 520; wait 1; key back"
 *   [-Dlauncher.qualifiers=de-rDE-w360dp-h640dp-xhdpi]
 * Steps: wait SECONDS | shot NAME | tap X Y | drag X1 Y1 X2 Y2 | key back|menu | answer WORDS (taps the button of the
 * dialog on screen whose text starts with WORDS; "answer cancel" cancels it). A dialog on screen is drawn in its shot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    private Main main;
    private PingPongView view;
    private Bitmap viewBitmap;

    @Test
    public void launch() throws Exception {
        String q = System.getProperty("launcher.qualifiers", "");
        if (!q.isEmpty()) RuntimeEnvironment.setQualifiers(q);
        ActivityController<Main> c = Robolectric.buildActivity(Main.class).setup();
        main = c.get();
        Field f = Main.class.getDeclaredField("gameView");
        f.setAccessible(true);
        view = (PingPongView) f.get(main);
        Field g = Main.class.getDeclaredField("gameState");
        g.setAccessible(true);
        GameEngine engine = (GameEngine) g.get(main);
        for (String step : System.getProperty("launcher.script", "wait 4; shot menu").split(";")) {
            String[] w = step.trim().split("\\s+");
            switch (w[0]) {
                case "wait": run(Double.parseDouble(w[1])); break;
                case "shot": shot(w[1]); break;
                case "tap": touch(MotionEvent.ACTION_DOWN, w[1], w[2]); run(0.1); touch(MotionEvent.ACTION_UP, w[1], w[2]); break;
                case "drag":
                    touch(MotionEvent.ACTION_DOWN, w[1], w[2]);
                    for (int i = 1; i <= 10; i++) {
                        run(0.03);
                        touch(MotionEvent.ACTION_MOVE, lerp(w[1], w[3], i), lerp(w[2], w[4], i));
                    }
                    touch(MotionEvent.ACTION_UP, w[3], w[4]);
                    break;
                case "key": key(w[1].equals("menu") ? KeyEvent.KEYCODE_MENU : KeyEvent.KEYCODE_BACK); break;
                case "answer": answer(step.trim().substring(6).trim()); break;
                default: throw new IllegalArgumentException("unknown step: " + step);
            }
            run(0.2);
            System.out.println("LAUNCHER " + step.trim() + " -> screen " + engine.stateCode);
            for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; )
                System.out.println("LAUNCHER the game opened " + i.getAction() + " " + i.getDataString());
        }
        c.pause().stop().destroy();
    }

    private static String lerp(String a, String b, int i) {
        return "" + (Float.parseFloat(a) + (Float.parseFloat(b) - Float.parseFloat(a)) * i / 10);
    }

    /** The host's part for a while: the main thread's queue and a draw whenever the game asked for one. */
    private void run(double seconds) throws InterruptedException {
        long end = System.nanoTime() + (long) (seconds * 1e9);
        while (System.nanoTime() < end) {
            Thread.sleep(16);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            if (!view.redrawPending) {
                if (viewBitmap == null) {
                    viewBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                    viewBitmap.setDensity(Bitmap.DENSITY_NONE);
                }
                view.draw(new Canvas(viewBitmap));
            }
        }
    }

    private void touch(int action, String x, String y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, Float.parseFloat(x), Float.parseFloat(y), 0);
        main.dispatchTouchEvent(e);
        e.recycle();
    }

    private void key(int code) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    private static Button find(View v, String words) {
        if (v instanceof Button && ((Button) v).getText().toString().toLowerCase().startsWith(words.toLowerCase()))
            return (Button) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = find(((ViewGroup) v).getChildAt(i), words);
                if (b != null) return b;
            }
        return null;
    }

    private void answer(String words) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) throw new IllegalStateException("no dialog on screen");
        if (words.equals("cancel")) {
            dialog.cancel();
            return;
        }
        Button b = find(dialog.getWindow().getDecorView(), words);
        if (b == null) throw new IllegalArgumentException("no button \"" + words + "\" in the dialog");
        b.performClick();
    }

    private void shot(String name) throws Exception {
        View root = main.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        bmp.setDensity(Bitmap.DENSITY_NONE);   // as the device's hardware canvas: bitmaps are not scaled by density
        Canvas canvas = new Canvas(bmp);
        root.draw(canvas);
        Bitmap surface = ((ShadowGameSurfaceView) Shadow.extract(view)).posted;
        if (view.willNotDraw() && surface != null) {
            // Hardware off: the game draws on its surface, which lies under the window where the view is.
            int[] at = new int[2];
            view.getLocationInWindow(at);
            canvas.drawBitmap(surface, at[0], at[1], null);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View d = dialog.getWindow().getDecorView();
            d.measure(View.MeasureSpec.makeMeasureSpec(bmp.getWidth() * 9 / 10, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(bmp.getHeight(), View.MeasureSpec.AT_MOST));
            d.layout(0, 0, d.getMeasuredWidth(), d.getMeasuredHeight());
            canvas.drawColor(0x99000000);
            canvas.translate(bmp.getWidth() / 20, (bmp.getHeight() - d.getMeasuredHeight()) / 2);
            d.draw(canvas);
        }
        File out = new File("target/" + name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("LAUNCHER screenshot " + out.getAbsolutePath() + " (" + bmp.getWidth() + "x" + bmp.getHeight() + ")");
    }
}
