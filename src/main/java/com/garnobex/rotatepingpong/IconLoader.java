/*
 * Loads leaderboard player icons asynchronously and stores each scaled bitmap in the boardIcons
 * table of the owning LeaderboardManager. The manager's refreshIcons calls reset, then calls
 * loadIcon once per entry of a board, passing the entry count as totalCount. loadedCount counts
 * finished entries, whether an entry had no URI, loaded, or failed. When loadedCount reaches
 * totalCount, the board is marked done and no longer requested. loadedCount is a single counter
 * shared by every board.
 */
package com.garnobex.rotatepingpong;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.google.android.gms.common.images.ImageManager;

public class IconLoader {
    public ImageManager imageManager;
    public int loadedCount;
    public LeaderboardManager owner;

    public IconLoader(Context ctx, LeaderboardManager mgr) {
        this.imageManager = ImageManager.create(ctx);
        this.owner = mgr;
    }

    public void reset() {
        loadedCount = 0;
    }

    public void loadIcon(Uri uri, final int boardIndex, final int iconIndex, final int scale, final int totalCount) {
        if (uri == null) {
            // An entry without an icon URI still counts as finished, so the board can reach
            // totalCount.
            ++loadedCount;
            if (loadedCount == totalCount) {
                owner.doneBoards[boardIndex] = true;
                owner.requestedBoards[boardIndex] = false;
            }
            return;
        }
        imageManager.loadImage(
                new ImageManager.OnImageLoadedListener() {
                    @Override
                    public void onImageLoaded(Uri imgUri, Drawable drawable, boolean isDefault) {
                        try {
                            // The bitmap already in the slot is recycled before it is replaced,
                            // which frees its memory.
                            if (owner.boardIcons[boardIndex][iconIndex] != null && !owner.boardIcons[boardIndex][iconIndex].isRecycled()) {
                                owner.boardIcons[boardIndex][iconIndex].recycle();
                            }
                            if (drawable != null) {
                                Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
                                // Scale so that the longer side matches the icon size, keeping the aspect ratio
                                if (bmp.getHeight() > bmp.getWidth()) {
                                    // The longer side becomes scale*480/60 = scale*8 pixels. For
                                    // scale 2 and a 100x200 bitmap, w = 2*480*100/200/60 = 8 and h
                                    // = 16. Multiplying before dividing keeps the integer result
                                    // from collapsing to 0.
                                    int w = scale * 480 * bmp.getWidth() / bmp.getHeight() / 60;
                                    int h = scale * 480 / 60;
                                    owner.boardIcons[boardIndex][iconIndex] = Bitmap.createScaledBitmap(bmp, w, h, true);
                                } else {
                                    int w2 = scale * 480 / 60;
                                    // A square bitmap takes this branch. For scale 3 and a 120x90
                                    // bitmap, w2 = 24 and h2 = 3*480*90/120/60 = 18.
                                    int h2 = scale * 480 * bmp.getHeight() / bmp.getWidth() / 60;
                                    owner.boardIcons[boardIndex][iconIndex] = Bitmap.createScaledBitmap(bmp, w2, h2, true);
                                }
                            } else {
                                owner.boardIcons[boardIndex][iconIndex] = null;
                            }
                        } catch (Exception e) {
                            // A failed cast or scale leaves the slot empty, but the entry is still
                            // counted below.
                            if (owner != null) {
                                owner.boardIcons[boardIndex][iconIndex] = null;
                            }
                        }
                        ++loadedCount;
                        if (loadedCount == totalCount) {
                            owner.doneBoards[boardIndex] = true;
                            owner.requestedBoards[boardIndex] = false;
                        }
                    }
                }
                , uri);
    }
}
