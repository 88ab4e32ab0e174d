package com.garnobex.rotatepingpong;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's surface for the game's own drawing path (Hardware off: PingPongView.renderFrame): Robolectric's
 * SurfaceView holder has no surface, so here it gets one that is valid and draws into a bitmap of the view's size,
 * which holds the last posted frame. Registered for every run in robolectric.properties.
 */
@Implements(SurfaceView.class)
public class ShadowGameSurfaceView extends ShadowSurfaceView {
    public Bitmap posted;
    private final Holder holder = new Holder();

    @Override
    @Implementation
    protected SurfaceHolder getHolder() {
        return holder;
    }

    private class Holder extends FakeSurfaceHolder {
        private final Surface surface = new Surface() {
            @Override
            public boolean isValid() {
                return true;
            }
        };

        @Override
        public Surface getSurface() {
            return surface;
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            if (posted == null || posted.getWidth() != realView.getWidth() || posted.getHeight() != realView.getHeight()) {
                posted = Bitmap.createBitmap(Math.max(1, realView.getWidth()), Math.max(1, realView.getHeight()), Bitmap.Config.ARGB_8888);
                posted.setDensity(Bitmap.DENSITY_NONE);
            }
            return new Canvas(posted);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
        }
    }
}
