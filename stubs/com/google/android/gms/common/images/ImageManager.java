package com.google.android.gms.common.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for Play services' image manager: opens the Uri through the ContentResolver, decodes
 * it and calls back on the main thread with the drawable, or null when it cannot, as for a null
 * Uri (no image to load: the default is answered).
 */
public class ImageManager {
    public interface OnImageLoadedListener {
        void onImageLoaded(Uri uri, Drawable drawable, boolean isDefault);
    }

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ImageManager(Context context) {
        this.context = context;
    }

    public static ImageManager create(Context context) {
        return new ImageManager(context);
    }

    public void loadImage(final OnImageLoadedListener listener, final Uri uri) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Bitmap bmp = null;
                if (uri != null) {
                    try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                        bmp = BitmapFactory.decodeStream(in);
                    } catch (IOException e) {
                        // Not readable: answered with no drawable.
                    }
                }
                Drawable drawable = bmp == null ? null : new BitmapDrawable(context.getResources(), bmp);
                listener.onImageLoaded(uri, drawable, drawable == null);
            }
        });
    }
}
