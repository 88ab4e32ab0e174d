/*
 * Keeps up to 16 rectangular touch zones and reports which one the current touch belongs to.
 * Callers reset, then add zones one by one. Each addZone sizes a rectangle from its code range and
 * hit-tests it at once. hitResult carries over between adds, so the value returned after the last
 * add is the code of the touched zone, or -1. A zone claimed on press stays active until Main
 * clears activeIndex after release. Zones with a duration also yield a slider position in
 * pullProgress.
 */
package com.garnobex.rotatepingpong;

import android.graphics.Rect;

public class TouchZones {
    public int count;
    public int[] durations;
    public GameEngine game;

    public int pullProgress;

    public int[] codes;
    public int[] centerX;
    public int[] centerY;
    public int activeIndex;
    public Rect[] zones;
    public int[] pullLimits;
    public int[] offsets;
    public int hitResult;
    public int pullDistance;

    public TouchZones(MotionTracker input, GameEngine gameEngine) {
        this.zones = new Rect[16];
        this.codes = new int[16];
        this.centerX = new int[16];
        this.centerY = new int[16];
        this.pullLimits = new int[16];
        this.offsets = new int[16];
        this.durations = new int[16];
        this.game = gameEngine;
        reset(input);
        this.activeIndex = -1;
        this.pullProgress = 0;
    }

    /**
     * State 0 leaves everything unchanged. A press (state 2) inside a zone makes that zone active,
     * and later moves count only while the same code is active, so a drag that began in another
     * zone does not trigger it.
     */
    public int hitTest(MotionTracker input, int zoneIndex) {
        if (input.state != 0) {
            this.game.blocked = false;
            if (this.zones[zoneIndex].contains((int) input.posX, (int) input.posY)) {
                if (input.state == 2) {
                    this.activeIndex = this.codes[zoneIndex];
                }
                if (this.activeIndex == this.codes[zoneIndex]) {
                    this.hitResult = this.codes[zoneIndex];
                }
                this.pullDistance = ((int) input.posX) - this.centerX[zoneIndex];
                if (this.durations[zoneIndex] > 0) {
                    // Maps the horizontal offset from the center, over plus or minus the duration,
                    // onto 0 to pullLimit in integer steps. With duration 925 and limit 10: offset
                    // 0 gives (925 + 92) * 10 / 925 / 2 = 5, offset 925 gives 10, and offset -925
                    // gives 0.
                    this.pullProgress = ((this.pullDistance + this.durations[zoneIndex] + (this.durations[zoneIndex] / this.pullLimits[zoneIndex])) * this.pullLimits[zoneIndex]) / this.durations[zoneIndex] / 2;
                }
                // Clamped to this zone's limit even when the zone has no duration, so a value left
                // by an earlier zone is trimmed as well.
                if (this.pullProgress < 0) {
                    this.pullProgress = 0;
                } else if (this.pullProgress > this.pullLimits[zoneIndex]) {
                    this.pullProgress = this.pullLimits[zoneIndex];
                }
            }
        }
        return this.hitResult;
    }

    public int addZoneDefault(MotionTracker input, int code, int cx, int cy) {
        return addZone(input, code, cx, cy, 0, 1);
    }

    public int addZone(MotionTracker input, int code, int cx, int cy, int pullOffset, int pullDivisor) {
        // A seventeenth zone is refused with -1 and is not hit-tested.
        if (this.count >= 16) {
            return -1;
        }
        // Half-extents come from the code's hundreds range. Codes outside every listed range get a
        // 20 by 20 box. Only the 600 range gets a duration, which enables the pull calculation.
        int dx = 0;
        int dy = 350;
        this.durations[this.count] = 0;
        if (code >= 100 && code <= 199) {
            dx = 1900;
            dy = 450;
        } else if ((code >= 200 && code <= 299) || (code >= 500 && code <= 599)) {
            dx = 1350;
        } else if (code >= 400 && code <= 499) {
            dx = 900;
        } else if (code >= 300 && code <= 399) {
            dx = 700;
            dy = 300;
        } else if (code >= 600 && code <= 699) {
            dx = 1200;
            dy = 250;
            this.durations[this.count] = 925;
        } else if (code >= 700 && code <= 799) {
            dx = 630;
        } else if (code >= 900 && code <= 999) {
            dx = 3000;
            dy = 580;
        } else {
            dy = 0;
        }
        // Each side is padded by 10. For example, code 150 at (5000, 3000) gives left 3090, top
        // 2540, right 6910 and bottom 3460.
        Rect rect = new Rect(cx - (dx + 10), cy - (dy + 10), cx + dx + 10, cy + dy + 10);
        this.centerX[this.count] = cx;
        this.centerY[this.count] = cy;
        this.codes[this.count] = code;
        this.zones[this.count] = rect;
        this.pullLimits[this.count] = pullDivisor;
        this.offsets[this.count] = pullOffset;
        this.hitResult = hitTest(input, this.count);
        this.count++;
        return this.hitResult;
    }

    /**
     * activeIndex is kept across the reset, so a zone pressed before it can still match.
     */
    public void reset(MotionTracker input) {
        this.count = 0;
        this.hitResult = -1;
        this.pullDistance = 0;
    }
}
