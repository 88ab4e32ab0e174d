package com.google.android.gms.games;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for Play Games' players: one local player named "Player", whose icon is a small PNG
 * written once to the cache folder, so that ImageManager can open it.
 */
public class Players {
    /** The current player. */
    public Player a(GoogleApiClient client) {
        File icon = new File(client.context.getCacheDir(), "player_icon.png");
        if (!icon.exists()) {
            Bitmap bmp = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
            bmp.eraseColor(Color.rgb(70, 130, 220));
            try (FileOutputStream out = new FileOutputStream(icon)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                // Without the file the icon loads as none.
            }
            bmp.recycle();
        }
        return new Player("Player", Uri.fromFile(icon));
    }
}
