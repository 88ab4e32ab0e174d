/*
 * Turns a GameEngine snapshot into one Android canvas frame, reading engine fields directly and
 * drawing through PingPongView's paints and scaled drawing helpers. drawFrame is the entry point:
 * it paints background, particles, ring, balls, obstacles and wireframe back to front, then the
 * HUD text, then for states other than 1 a dimming layer and a message. drawRing and drawWireframe
 * recolor PingPongView's outlinePaint, and drawRing restyles bitmapPaint, before each use, so
 * those paints keep whatever the last draw set. livesWord is a pure helper used for the lives
 * counter.
 */
package com.garnobex.rotatepingpong;

import android.graphics.Canvas;
import android.graphics.Paint;

public class GameRenderer {

    // Angular size of one of the 16 ring sectors.
    private static final double RING_SECTOR_ARC       = Math.PI / 8.0;
    private static final double RING_SECTOR_HALF_ARC  = RING_SECTOR_ARC / 2.0;
    /**
     * Smallest total sweep, in radians, a ring segment must exceed to be drawn; thinner segments
     * are skipped.
     */
    private static final double GAP_EDGE_SIZE         = 0.01;
    /**
     * Added to the sector arc in the gap formulas; adjacent segments overlap by GAP_OFFSET minus
     * their shared sectorRadii value, so a value of 0 overlaps them by 0.002 rad and 0.002 makes
     * them just meet.
     */
    private static final double GAP_OFFSET            = 0.002;

    // Returns the word for "lives" matching the count; Russian plural forms when languageCode is not 0.
    public String livesWord(int lives, int languageCode) {
        String word;
        if (languageCode == 0) {
            word = lives == 1 ? " LIVE" : " LIVES";
        } else {
            // Russian plural rule on the last two digits: 1, 21 and 101 give ЖИЗНЬ; 2–4 and 22–24
            // give ЖИЗНИ; 0, 5–20 and 25–30 give ЖИЗНЕЙ. A negative count leaves a negative
            // remainder and falls to ЖИЗНЕЙ. Every word starts with a space because callers append
            // it straight after the number.
            int lastTwo = lives % 100;
            if (lastTwo % 10 == 1 && lastTwo != 11) word = " ЖИЗНЬ";
            else if ((lastTwo % 10 == 2 || lastTwo % 10 == 3 || lastTwo % 10 == 4) && lastTwo / 10 != 1)
                word = " ЖИЗНИ";
            else word = " ЖИЗНЕЙ";
        }
        return word;
    }

    // Draws the ring of 16 sectors rotated around the center.
    // Highlighted sectors are blended toward white; while the freeze timer runs,
    // the full ring is drawn and fades out below 50.
    public void drawRing(PingPongView pingPongView, Canvas canvas, GameEngine e) {
        // The int cast binds to the sum before the integer halving, so 10.6 and 5.0 give 15 / 2 =
        // 7: midway between the two values, truncated.
        int ringRadiusPx = (int)(e.arenaRatio + e.arenaRadius) / 2;

        pingPongView.strokePaint.setColor(e.ringColor);

        if (e.freezeTimer > 0.0) {
            Paint ringPaint;
            if (e.freezeTimer >= 50.0) {
                ringPaint = pingPongView.strokePaint;
            } else {
                // Below 50 the full ring fades: bitmapPaint is restyled to match strokePaint and
                // given alpha proportional to the timer, e.g. 25 gives 127. These settings stay on
                // bitmapPaint afterwards.
                ringPaint = pingPongView.bitmapPaint;
                ringPaint.setStyle(Paint.Style.STROKE);
                ringPaint.setStrokeWidth(pingPongView.strokePaint.getStrokeWidth());
                ringPaint.setColor(e.ringColor);
                ringPaint.setAlpha((int)(e.freezeTimer * 255.0 / 50.0));
            }
            pingPongView.drawScaledArc(canvas, (int)e.centerX, (int)e.centerY, ringRadiusPx, 0.0, Math.PI * 2, ringPaint);
            // Highlighted sectors are overdrawn on the full ring, each spanning exactly one sector
            // arc around its center, with the color moved toward white (-1) by width / 10, so
            // width 5 gives an even mix.
            for (int sectorIndex = 0; sectorIndex < 16; sectorIndex++) {
                if (e.sectorWidths[sectorIndex] > 0.0) {
                    // Sector 0 is centered one sector arc past the current rotation; each further
                    // index adds another π/8, so the 16 sectors cover the full circle.
                    double sectorCenterAngle = RING_SECTOR_ARC + (e.rotation + Math.PI * sectorIndex / 8);
                    pingPongView.outlinePaint.setColor(GameEngine.lerpColor(e.ringColor, -1, e.sectorWidths[sectorIndex] / 10.0));
                    pingPongView.drawScaledArc(canvas, (int)e.centerX, (int)e.centerY, ringRadiusPx, sectorCenterAngle - RING_SECTOR_HALF_ARC, RING_SECTOR_ARC, pingPongView.outlinePaint);
                }
            }
        }

        // Between 0 and 50 both the fading full ring and the segmented ring are drawn; at 50 or
        // above only the full ring shows, and at 0 or below only the segments.
        if (e.freezeTimer < 50.0) {
            for (int sectorIndex = 0; sectorIndex < 16; sectorIndex++) {
                // Each sector is drawn shortened by half of the gaps on both of its sides.
                double sectorCenterAngle = RING_SECTOR_ARC + (e.rotation + Math.PI * sectorIndex / 8);
                // The start side uses this sector's sectorRadii value and the end side the next
                // sector's, with index 15 wrapping to 0, so each value controls one boundary
                // shared by two neighbouring segments; a larger value widens the opening there.
                double currentGap        = (Math.PI / 8 + GAP_OFFSET - e.sectorRadii[sectorIndex]) / 2.0;
                double nextGap           = (Math.PI / 8 + GAP_OFFSET - e.sectorRadii[(sectorIndex + 1) % 16]) / 2.0;
                if (currentGap + nextGap > GAP_EDGE_SIZE) {
                    Paint ringPaint;
                    if (e.sectorWidths[sectorIndex] > 0.0) {
                        // highlighted sector — blend toward white
                        ringPaint = pingPongView.outlinePaint;
                        ringPaint.setColor(GameEngine.lerpColor(e.ringColor, -1, e.sectorWidths[sectorIndex] / 10.0));
                    } else {
                        ringPaint = pingPongView.strokePaint;
                    }
                    pingPongView.drawScaledArc(canvas, (int)e.centerX, (int)e.centerY, ringRadiusPx, sectorCenterAngle - currentGap, currentGap + nextGap, ringPaint);
                }
            }
        }
    }

    // Draws the wireframe polygon; highlighted edges are drawn again blended toward white.
    public void drawWireframe(PingPongView pingPongView, GameEngine e, Canvas canvas) {
        // A zero vertex count skips drawing and also avoids the modulo by zero below.
        if (e.polygonVertexCount != 0) {
            pingPongView.path.reset();
            // Visits count + 2 points: every vertex, then vertex 0 and vertex 1 again, so the
            // outline closes and vertex 0 becomes a joined corner rather than two stroke ends.
            for (int i = 0; i <= e.polygonVertexCount + 1; i++) {
                int v = i % e.polygonVertexCount;
                final double angle = e.polyRotation + e.vertexAngles[v];
                final double radius = e.vertexRadii[v];
                // Game units become pixels through densityScale / 60, so at densityScale 120 a
                // point at 100 units lands at 200 px.
                final float px = (float)((e.polyCenterX + radius * Math.cos(angle)) * e.densityScale / 60.0);
                final float py = (float)((e.polyCenterY + radius * Math.sin(angle)) * e.densityScale / 60.0);
                if (i == 0) {
                    pingPongView.path.moveTo(px, py);
                } else {
                    pingPongView.path.lineTo(px, py);
                }
            }
            canvas.drawPath(pingPongView.path, pingPongView.strokePaint);
            for (int i = 0; i < e.polygonVertexCount; i++) {
                // Edge i runs from vertex i to vertex i + 1, with the last vertex wrapping to 0,
                // and is redrawn in outlinePaint blended toward white by edgeLengths[i] / 10.
                if (e.edgeLengths[i] > 0.0) {
                    final double angle = e.polyRotation + e.vertexAngles[i];
                    final double radius = e.vertexRadii[i];
                    final float px = (float)((e.polyCenterX + radius * Math.cos(angle)) * e.densityScale / 60.0);
                    final float py = (float)((e.polyCenterY + radius * Math.sin(angle)) * e.densityScale / 60.0);
                    pingPongView.path.moveTo(px, py);
                    int vNext = (i + 1) % e.polygonVertexCount;
                    final double angleNext = e.polyRotation + e.vertexAngles[vNext];
                    final double radiusNext = e.vertexRadii[vNext];
                    final float pxNext = (float)((e.polyCenterX + radiusNext * Math.cos(angleNext)) * e.densityScale / 60.0);
                    final float pyNext = (float)((e.polyCenterY + radiusNext * Math.sin(angleNext)) * e.densityScale / 60.0);
                    pingPongView.path.lineTo(px, py);
                    pingPongView.outlinePaint.setColor(GameEngine.lerpColor(e.ringColor, -1, e.edgeLengths[i] / 10.0));
                    canvas.drawLine(px, py, pxNext, pyNext, pingPongView.outlinePaint);
                }
            }
        }
    }

    // Draws one complete game frame from the engine state.
    public void drawFrame(PingPongView pingPongView, GameEngine e, Canvas canvas, MotionTracker motionTracker) {
        TouchZones touchZones = e.touchZones;
        int currentGameState = e.stateCode;
        int densityScale = e.densityScale;
        int centerWidth = e.widthUnits / 2;
        int centerHeight = e.heightUnits / 2;

        // Only states 1 to 5 draw anything; any other state code leaves the canvas untouched.
        if ((currentGameState == 1 || currentGameState == 5 || currentGameState == 3 || currentGameState == 2 || currentGameState == 4)) {
            if (e.backgroundStyle >= 1) {
                canvas.drawColor(e.backgroundColor);
            } else {
                // -16777216 is opaque black, 0xFF000000.
                canvas.drawColor(-16777216);
            }
            pingPongView.drawParticles(canvas, e);
            drawRing(pingPongView, canvas, e);
            for (int i = 0; i < e.balls.size(); i++) {
                // A ball with bonusPoints above 7.5 is not drawn; from 7.5 down to 0 its shadow
                // goes from transparent to opaque, e.g. 3.75 gives alpha 127. Otherwise, while
                // blinkTimer is positive, the ball shows only when blinkTimer / 4 truncates to an
                // odd number: 5 shows, 9 hides, alternating every 4 units.
                Ball b = e.balls.get(i);
                if (b.bonusPoints > 0.0) {
                    if (b.bonusPoints <= 7.5) {
                        pingPongView.shadowPaint.setAlpha((int)((7.5 - b.bonusPoints) * 255.0 / 7.5));
                        pingPongView.drawScaledCircle(canvas, (int)b.x, (int)b.y, (int)b.radius, pingPongView.shadowPaint);
                    }
                } else if (b.blinkTimer <= 0.0 || (int)(b.blinkTimer / 4.0) % 2 == 1) {
                    // blinks while the timer runs
                    pingPongView.drawScaledCircle(canvas, (int)b.x, (int)b.y, (int)b.radius, pingPongView.accentPaint);
                }
            }
            for (int i = 0; i < e.obstacles.size(); i++) {
                Orbiter p = e.obstacles.get(i);
                Paint ballPaint;
                // lifetime counts down from 600. A null paint draws at full opacity between 593
                // and 40. Fade-in takes the first 7 units (596.5 gives 127), fade-out the last 40.
                if (p.lifetime >= 40.0 && p.lifetime <= 593.0) {
                    ballPaint = null;
                } else if (p.lifetime < 40.0) {
                    // fade out
                    ballPaint = pingPongView.ballPaint;
                    ballPaint.setAlpha((int)(p.lifetime * 255.0 / 40.0));
                } else {
                    // fade in
                    ballPaint = pingPongView.ballPaint;
                    ballPaint.setAlpha((int)((600.0 - p.lifetime) * 255.0 / 7.0));
                }
                // Each obstacle type picks a 42 by 42 cell from the table bitmap, with cells laid
                // side by side along x.
                pingPongView.drawSpriteFrame(canvas, pingPongView.table, (int)p.x, (int)p.y, p.type * 42, 0, 42, 42, ballPaint, 4);
            }
            drawWireframe(pingPongView, e, canvas);
            // Score and lives sit 50 units in from the left and right edges at height 300.
            pingPongView.drawText(canvas, (e.languageCode == 0 ? "SCORE " : "ОЧКИ ") + e.score, 50, 300, 30.0F, 9);
            pingPongView.drawText(canvas, e.extraBalls + livesWord(e.extraBalls, e.languageCode), e.widthUnits - 50, 300, 30.0F, 11);
            if (currentGameState != 1) {
                // dim the field behind the overlay messages
                if (e.backgroundStyle == 0) {
                    // Alpha 0x77 (119 of 255) keeps the field visible under the overlay; when a
                    // background style is set, the same alpha is applied to the background's RGB
                    // instead of black.
                    pingPongView.fillPaint.setColor(0x77000000);
                } else {
                    pingPongView.fillPaint.setColor(0x77000000 | (e.backgroundColor & 0X00FFFFFF));
                }
                // The rectangle overshoots the field by 9 units on the right and bottom.
                pingPongView.drawScaledRect(canvas, 0, 0, e.widthUnits + 9, e.heightUnits + 9, pingPongView.fillPaint);
            }
            if (currentGameState == 3) {
                double k = 1.0 - e.penaltyTimer / 15.0;
                pingPongView.drawText(canvas, e.languageCode == 0 ? "G A M E" : "К О Н Е Ц", (int)e.centerX, (int)(e.centerY - 400.0 * k), (int)(70.0 * k), 4);
                pingPongView.drawText(canvas, e.languageCode == 0 ? "O V E R" : "И Г Р Ы", (int)e.centerX, (int)(e.centerY + 400.0 * k), (int)(70.0 * k), 4);
            } else if (currentGameState == 5) {
                double k = 1.0 - e.penaltyTimer / 15.0;
                pingPongView.drawText(canvas, e.languageCode == 0 ? "G A M E" : "И Г Р А", (int)e.centerX, (int)(e.centerY - 400.0 * k), (int)(70.0 * k), 4);
                pingPongView.drawText(canvas, e.languageCode == 0 ? "COMPLETE" : "ПРОЙДЕНА", (int)e.centerX, (int)(e.centerY + 400.0 * k), (int)(70.0 * k), 4);
            } else if (currentGameState == 2) {
                // The pause title's height comes from the engine's scaledThreshold with index 0 of
                // pauseStops.
                pingPongView.drawText(canvas, e.languageCode == 0 ? "Pause" : "Пауза", centerWidth, e.scaledThreshold(0, GameEngine.pauseStops), 40.0F, 10);
            } else if (currentGameState == 4) {
                // Help screen heights are indices into helpStops: 0 for the title, 1 for the
                // backdrop, 2 to 5 for the four text lines; the backdrop also receives
                // controlMode.
                pingPongView.drawBackdrop(canvas, e, centerWidth, e.scaledThreshold(1, GameEngine.helpStops), e.controlMode);
                pingPongView.drawText(canvas, e.languageCode == 0 ? "Help" : "Подсказка", centerWidth, e.scaledThreshold(0, GameEngine.helpStops), 40.0F, 10);
                pingPongView.drawText(canvas, e.languageCode == 0 ? "Rotate the game field that" : "Вращайте игровое поле так,", centerWidth, e.scaledThreshold(2, GameEngine.helpStops), 35.0F, 10);
                pingPongView.drawText(canvas, e.languageCode == 0 ? "the ball did not fall into" : "чтобы шарик не упал в ямки.", centerWidth, e.scaledThreshold(3, GameEngine.helpStops), 35.0F, 10);
                pingPongView.drawText(canvas, e.languageCode == 0 ? "holes. Collect bonuses" : "Собирайте бонусы и", centerWidth, e.scaledThreshold(4, GameEngine.helpStops), 35.0F, 10);
                pingPongView.drawText(canvas, e.languageCode == 0 ? "and earn score." : "зарабатывайте очки.", centerWidth, e.scaledThreshold(5, GameEngine.helpStops), 35.0F, 10);
            }
        }
    }

}
